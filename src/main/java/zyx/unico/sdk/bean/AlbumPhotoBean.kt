package zyx.unico.sdk.bean

/** A photo of a member's album: its id, address, size in px and type. */
data class AlbumPhotoBean(
    val imageId: Int = 0,
    val headImageUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val type: Int = 0
)
