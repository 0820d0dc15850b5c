package zyx.unico.sdk.bean

/** A local video file's size in px and length in ms. */
data class LocalVideoBean(val path: String = "", val width: Int = 0, val height: Int = 0, val duration: Long = 0)
