package zyx.unico.sdk.bean

/** A system notice: its title and text, when it was released (ms) and whether it was read (1) or not (0). */
data class LastMessageBean(
    val id: Int = 0,
    val msgTitle: String? = null,
    val msgContent: String? = null,
    val releaseTime: Long? = null,
    val isRead: Int? = null
)
