package zyx.unico.sdk.bean

/** The answer about the member's last order: [Data.balance] is what it paid in, 0 while unpaid. */
data class LastOrderInfoResp(val code: Int = 0, val message: String? = null, val data: Data? = null) {
    data class Data(
        val balance: Int = 0,
        val feedbackFlag: Int = 0,
        val feedbackMoney: Double = 0.0,
        val firstChargeFlag: Int = 0,
    )
}
