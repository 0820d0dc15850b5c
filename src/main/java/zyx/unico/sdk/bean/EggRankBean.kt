package zyx.unico.sdk.bean

/** One row of the egg-game ranking. */
data class EggRankBean(val rank: Int = 0, val memberId: Int = 0, val nickName: String? = null, val profilePicture: String? = null, val score: Int = 0)
