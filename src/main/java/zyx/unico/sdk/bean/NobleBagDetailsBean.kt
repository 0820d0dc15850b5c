package zyx.unico.sdk.bean

/** One page of the noble backpack's items of a kind. */
data class NobleBagDetailsBean(val content: List<NobleBagContentBean>? = null)
