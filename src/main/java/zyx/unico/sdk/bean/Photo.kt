package zyx.unico.sdk.bean

import java.io.Serializable

/** A picture for the photo viewer: its thumbnail and full URL, id, whether it is locked, and how long it may be shown (0: no limit). */
data class Photo(
    val thumbUrl: String = "",
    val url: String = "",
    val imageId: Int = 0,
    val lockThumb: Boolean = false,
    val showTime: Int = 0
) : Serializable
