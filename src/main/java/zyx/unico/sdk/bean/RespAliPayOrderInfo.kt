package zyx.unico.sdk.bean

/** The answer to an Alipay order request. */
data class RespAliPayOrderInfo(val code: Int = 0, val message: String? = null, val data: AliPayOrderInfo? = null)
