package zyx.unico.sdk.bean

/** A member as the server describes them; the invite fields and the phone are the member's own. */
data class UserInfo(
    val id: Int = 0,
    val nickName: String? = null,
    val avatar: String? = null,
    val gender: Int = 0,
    /** The public number shown as the member's ID. */
    val roomNo: Int = 0,
    /** The bound phone; empty when none is bound. */
    val phone: String? = null,
    /** Who invited the member: nickname and public number, empty when nobody did. */
    val inviteNickName: String? = null,
    val inviteRoomNo: String? = null,
    /** 1 while anti-harassment is on. */
    val antiHarassment: Int = 0
)
