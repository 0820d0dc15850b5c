package zyx.unico.sdk.bean

/** One item in the noble backpack; equipmentIsUse 1 while the member wears it. */
data class NobleBagContentBean(
    val equipmentId: Int? = null,
    val equipmentName: String? = null,
    val imgUrl: String? = null,
    val expireTime: Long = 0,
    val equipmentIsUse: Int = 0
)
