package zyx.unico.sdk.bean

/** A local video file (its path) with its size in px and length in ms. */
data class LocalVideoBean(val videoPath: String = "", val width: Int = 0, val height: Int = 0, val duration: Long = 0)
