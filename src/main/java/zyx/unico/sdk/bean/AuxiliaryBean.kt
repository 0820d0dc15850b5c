package zyx.unico.sdk.bean

/** A recorded voice greeting to attach to a new chat-up: the local file and its length in seconds. */
data class AuxiliaryBean(val path: String = "", val duration: String = "")
