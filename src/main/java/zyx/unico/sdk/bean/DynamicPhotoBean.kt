package zyx.unico.sdk.bean

/** A cell of the publish screen's photo grid: a local picture (type 101) that can be removed. */
data class DynamicPhotoBean(val path: String? = null, val type: Int = 0, val deletable: Boolean = false)
