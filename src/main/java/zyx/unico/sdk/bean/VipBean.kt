package zyx.unico.sdk.bean

/** A VIP level on sale, bought by [vipId]; [vipFlag] is the member's flag once paid (2: SVIP). */
data class VipBean(val vipId: String = "", val vipFlag: Int = 0, val name: String = "", val price: String = "", val privileges: List<String> = emptyList())
