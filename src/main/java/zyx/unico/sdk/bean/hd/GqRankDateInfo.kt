package zyx.unico.sdk.bean.hd

/** One date of a ranking period ("今日", "上周") and the ranking it shows. */
data class GqRankDateInfo(val text: String? = null, val rankId: Int = 0)
