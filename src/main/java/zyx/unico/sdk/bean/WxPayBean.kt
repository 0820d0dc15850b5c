package zyx.unico.sdk.bean

/** A WeChat order: the in-app pay request fields, or the mini program to pay in. */
data class WxPayBean(val code: Int = 0, val message: String? = null, val data: Data? = null) {
    data class Data(
        val openAppId: String? = null,
        val reqUserName: String? = null,
        val reqPath: String? = null,
        val totalPath: String? = null,
        val partnerid: String? = null,
        val prepayid: String? = null,
        val noncestr: String? = null,
        val timestamp: String? = null,
        val sign: String? = null,
    )
}
