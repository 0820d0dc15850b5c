package zyx.unico.sdk.bean

/** The member's wallet: coins and yellow diamonds (which are spent before coins). */
data class ChargeDataBean(val balance: Int = 0, val yellowDiamondsBalance: Int = 0)
