package zyx.unico.sdk.bean

/** A line of the IM log, by the path it concerns (e.g. "api#1v1#zego"). */
data class IMAppLogInfo(val path: String = "")
