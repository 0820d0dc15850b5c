package zyx.unico.sdk.bean

/** One kind of noble-backpack item (1 头饰, 2 入场特效, 3 气泡, 4 座驾) and its tab name. */
data class NobleBagBean(val equipmentType: Int = 0, val bagName: String = "")
