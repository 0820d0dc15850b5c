package zyx.unico.sdk.bean

import zyx.unico.sdk.bean.hd.GqRankDateInfo

/** A period of a ranking (day, week) and the dates it can be shown for. */
data class RankChildInfo(
    val rankingTitle: String? = null,
    val dateList: List<GqRankDateInfo> = emptyList()
)
