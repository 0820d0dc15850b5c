package zyx.unico.sdk.bean

/** Today's chat-ups of a female member: how many she may still send, and her heart level, which sets the free ones a day. */
data class TodayChatUpBean(val freeJallaLixCount: Int? = null, val heartLevel: Int = 0, val dailyFreeCount: Int = 0)
