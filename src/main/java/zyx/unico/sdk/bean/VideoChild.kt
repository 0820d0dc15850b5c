package zyx.unico.sdk.bean

/** A local video file offered by the video picker. */
data class VideoChild(val path: String = "")
