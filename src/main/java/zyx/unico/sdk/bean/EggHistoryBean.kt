package zyx.unico.sdk.bean

/** One egg smashed by the member: when, with how many hammers, and what it gave. */
data class EggHistoryBean(val id: Int = 0, val time: Long = 0, val hammers: Int = 0, val prizeName: String? = null, val prizeValue: Int = 0)
