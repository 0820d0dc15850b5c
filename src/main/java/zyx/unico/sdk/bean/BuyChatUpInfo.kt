package zyx.unico.sdk.bean

/** The chat-up shop's banner images and its note at the bottom. */
data class BuyChatUpInfo(
    val title1Url: String? = null,
    val title2Url: String? = null,
    val title3Url: String? = null,
    val bottomTips: String? = null
)
