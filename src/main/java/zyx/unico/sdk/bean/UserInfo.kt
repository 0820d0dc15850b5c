package zyx.unico.sdk.bean

/** The logged-in member as the screens read it. */
data class UserInfo(
    val id: Int = 0,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val gender: Int = 0,
    /** What a quick chat-up sends for this member (see JallalixTracker). */
    val quickJallaLixInfo: String? = null
)
