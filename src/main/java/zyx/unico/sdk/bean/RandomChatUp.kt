package zyx.unico.sdk.bean

/** The greeting the server chose when it sent the default chat-up. */
data class RandomChatUp(val chatContent: String? = null, val chatType: Int? = null, val jallaLixId: Int? = null)
