package zyx.unico.sdk.bean

/** A post with all its comments, as the details page loads it. */
data class DynamicDetailBean(val dynamic: DynamicItemBean? = null, val comments: List<DynamicComment>? = null)
