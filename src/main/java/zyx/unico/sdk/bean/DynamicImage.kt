package zyx.unico.sdk.bean

import java.io.Serializable

/** A picture of a post (for a video post: its cover), with its size in px. */
data class DynamicImage(val imgUrl: String? = null, val width: Int = 0, val height: Int = 0) : Serializable
