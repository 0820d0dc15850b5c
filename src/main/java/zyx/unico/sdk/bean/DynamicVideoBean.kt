package zyx.unico.sdk.bean

/** The local video chosen for a new post: its file, size in px and length in ms. */
data class DynamicVideoBean(val path: String = "", val width: Int = 0, val height: Int = 0, val duration: Long = 0)
