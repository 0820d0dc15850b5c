package zyx.unico.sdk.bean

/** The daily sign-in: signed 1 when today's is done; days: the days in a row. */
data class SignRewardInfo(val signed: Int = 0, val days: Int = 0)
