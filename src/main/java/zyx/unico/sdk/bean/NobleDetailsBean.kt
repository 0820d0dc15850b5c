package zyx.unico.sdk.bean

/** The noble levels on offer, lowest first. */
data class NobleDetailsBean(val nobleList: List<NobleLevelBean>? = null)
