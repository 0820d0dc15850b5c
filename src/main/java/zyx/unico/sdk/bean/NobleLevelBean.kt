package zyx.unico.sdk.bean

/** One noble level: its number (1 is the lowest), name and monthly price in coins. */
data class NobleLevelBean(
    val nobleNumber: Int = 0,
    val nobleName: String? = null,
    val nobleMoney: Number = 0
)
