package zyx.unico.sdk.bean

/** A member's profile as the app shows it. */
data class UserInfo(
    val id: Int = 0,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val gender: Int = 0,
)
