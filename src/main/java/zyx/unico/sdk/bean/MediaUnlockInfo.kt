package zyx.unico.sdk.bean

/** A locked photo's or video's state for the member: unlocked or not, its price and the member's gold coins. */
data class MediaUnlockInfo(val unlocked: Boolean = false, val price: Int = 0, val gold: Int = 0)
