package zyx.unico.sdk.bean

/** One of the shop's goods: its name, price in coins and how many days it lasts. */
data class ShopGoodsBean(val goodsName: String = "", val price: Int = 0, val days: Int = 0)
