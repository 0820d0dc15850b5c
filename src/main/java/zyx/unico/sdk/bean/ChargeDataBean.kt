package zyx.unico.sdk.bean

/** The member's wallet: coin balance, the bank-card binding tries left, yellow diamonds (spent before coins). */
data class ChargeDataBean(val balance: Int = 0, val bindBankTryNum: Int = 0, val yellowDiamondsBalance: Int = 0)
