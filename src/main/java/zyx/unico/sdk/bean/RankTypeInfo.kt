package zyx.unico.sdk.bean

/** A kind of ranking (charm, wealth, ...), its rules and its periods. */
data class RankTypeInfo(
    val rankingTitle: String? = null,
    val ruleText: String = "",
    val childList: List<RankChildInfo> = emptyList()
)
