package zyx.unico.sdk.bean

/** A coin recharge product on sale: [coins] for [price] yuan, ordered by [productId]. */
data class RechargeProductBean(val productId: String = "", val coins: Int = 0, val price: String = "")
