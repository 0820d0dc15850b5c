package zyx.unico.sdk.bean

import java.io.Serializable

/**
 * A member's video: type 0 public, 1 private (专享); videoStatus 0 under review, 1 approved, 2
 * refused. A local video not yet uploaded carries its file path as [videoUrl].
 */
data class VideoBean(
    val id: Int = 0,
    val videoUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val type: Int = 0,
    val videoStatus: Int = 0
) : Serializable
