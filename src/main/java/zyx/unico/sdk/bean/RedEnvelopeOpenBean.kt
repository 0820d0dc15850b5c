package zyx.unico.sdk.bean

/** The answer to opening a red envelope: [got] with my share [amount] (coins), or not when all shares were taken. */
data class RedEnvelopeOpenBean(val got: Boolean = false, val amount: Int = 0)
