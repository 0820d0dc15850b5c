package zyx.unico.sdk.bean

/** The rankings on offer and the look of their date tabs (empty values keep the app's own look). */
data class RankConfigInfo(
    val typeList: List<RankTypeInfo> = emptyList(),
    val rankTabNormalBg9: String? = null,
    val rankTabNormalTextColor: String? = null,
    val rankTabSelectBg9: String? = null,
    val rankTabSelectTextColor: String? = null
)
