package zyx.unico.sdk.bean.audio.user

/** A CP card: both members' avatars, the CP's name badge, since when (text) and the CP member; cpDays: days together. */
data class MemberCpCardBean(
    val profilePicture: String? = null,
    val cpProfilePicture: String? = null,
    val cpTime: String = "",
    val cpNameIcon: String? = null,
    val cpMemberId: Int = 0,
    val cpDays: Int = 0,
)
