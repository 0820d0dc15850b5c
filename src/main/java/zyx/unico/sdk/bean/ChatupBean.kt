package zyx.unico.sdk.bean

/**
 * One of a member's chat-up (搭讪) greetings. chatType 0: text and/or a picture or video, 1: a voice
 * greeting, 2: text with a voice greeting; voiceDuration is in seconds.
 */
data class ChatupBean(
    val chatContent: String = "",
    val chatType: Int = 0,
    val jallaLixId: Int = 0,
    val voiceDuration: Int = 0,
    val imgUrl: String = "",
    val videoUrl: String = "",
    val voiceUrl: String = ""
)
