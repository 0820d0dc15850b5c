package zyx.unico.sdk.bean

/** The member's wallet: coin balance and the bank-card binding tries left. */
data class ChargeDataBean(val balance: Int = 0, val bindBankTryNum: Int = 0)
