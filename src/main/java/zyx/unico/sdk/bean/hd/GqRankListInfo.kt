package zyx.unico.sdk.bean.hd

/** A ranking's rows, best first, and the asking member's own row (null when not on it). */
data class GqRankListInfo(
    val dbList: List<GqRankItemInfo>? = null,
    val meDbInfo: GqRankItemInfo? = null
)
