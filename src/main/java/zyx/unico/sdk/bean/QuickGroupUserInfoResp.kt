package zyx.unico.sdk.bean

/** Members of a quick-chat group. */
class QuickGroupUserInfoResp {
    /** A member as the group shows it: name, avatar, role in the family and avatar frame. */
    data class QuickGroupUserInfo(
        val userId: Int = 0,
        val nickName: String = "",
        val avatar: String = "",
        val familyRole: Int = 0,
        val headframeUrl: String = "",
    )
}
