package zyx.unico.sdk.bean

/**
 * A drift bottle as the server hands it out. contentType: 1 text, 2 picture, 3 voice; contentUrl is
 * the picture, or the voice with its length in seconds after "?time=".
 */
data class DriftBottleDetailBean(
    val id: Int = 0,
    val contentType: Int = 1,
    val memberId: Int? = null,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val gender: Int = 0,
    val age: Int = 0,
    val content: String? = null,
    val contentUrl: String? = null,
    var voiceDuration: Int = 0
)
