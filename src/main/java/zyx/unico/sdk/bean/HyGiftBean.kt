package zyx.unico.sdk.bean

/** A time-limited gift offer: it ends at [hyGiftTime] (epoch ms); [hyGiftTitle] is HTML. */
data class HyGiftBean(val hyGiftTime: Long = 0, val hyGiftTitle: String = "")
