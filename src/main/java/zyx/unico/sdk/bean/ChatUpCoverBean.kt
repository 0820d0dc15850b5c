package zyx.unico.sdk.bean

/** A picture (coverType 0) or video (1) shown with a member's chat-ups; checkStatus: the one she chose. */
data class ChatUpCoverBean(
    val coverUrl: String? = null,
    val coverType: Int = 0,
    val checkStatus: Boolean = false,
    val width: Int = 0,
    val height: Int = 0
)
