package zyx.unico.sdk.bean

/** A member's profile as the server describes it. realPersonStatus: 2 verified as a real person, 1 refused. */
data class UserInfo(
    val id: Int = 0,
    val nickName: String? = null,
    val profilePicture: String = "",
    val gender: Int = 0,
    val realPersonStatus: Int = 0,
    val realPersonImg: String? = null,
    /** The public number shown as the member's ID. */
    val roomNo: Int = 0,
    /** The member's own bound phone; empty when none is bound. */
    val phone: String? = null,
    /** Who invited the member (their own profile only): nickname and public number. */
    val inviteNickName: String? = null,
    val inviteRoomNo: String? = null,
    val age: Int = 0,
    /** 1 while the member hides being online. */
    val onlineInvisibleEnable: Int = 0,
    /** 1 when the logged-in member follows this member. */
    val isFollowMember: Int = 0,
    /** What a quick chat-up sends for this member (see JallalixTracker). */
    val quickJallaLixInfo: String? = null
)
