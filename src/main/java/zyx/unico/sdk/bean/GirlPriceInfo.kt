package zyx.unico.sdk.bean

/** A female member's price setting: the prices she may choose from and the one she has now. */
data class GirlPriceInfo(
    val videoPeList: List<Int>? = null,
    val nowVideoPe: Int? = null,
    val chatPeList: List<Int>? = null,
    val nowChatPe: Int? = null
)
