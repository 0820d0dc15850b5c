package zyx.unico.sdk.bean

/** An Alipay order: [type] "h5" gives an HTML page as [body], any other an order string for the SDK. */
data class AliPayOrderInfo(val type: String? = null, val body: String = "")
