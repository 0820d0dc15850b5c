package zyx.unico.sdk.bean

/** What completing a new account's profile earned: the rewards by name and the gold coins credited. */
data class AwardGoldBean(val rewardList: List<String>? = null, val registerAward: Int = 0)
