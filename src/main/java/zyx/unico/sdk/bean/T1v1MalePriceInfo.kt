package zyx.unico.sdk.bean

/** What a 1v1 call costs a male member: free minutes from tickets, else coins per minute. */
data class T1v1MalePriceInfo(val videoTicketAmount: Int? = null, val voicePrice: Int = 0, val videoPrice: Int = 0)
