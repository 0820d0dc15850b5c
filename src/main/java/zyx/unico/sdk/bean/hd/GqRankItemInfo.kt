package zyx.unico.sdk.bean.hd

/** One row of a ranking; rankText is empty for a member who is not on the list. */
data class GqRankItemInfo(
    val profilePicture: String? = null,
    val nickName: String? = null,
    val score: Int = 0,
    val rewardText: String = "",
    val id: Int = 0,
    val gapText: String = "",
    val rankText: String = "",
    val headframeUrl: String = ""
)
