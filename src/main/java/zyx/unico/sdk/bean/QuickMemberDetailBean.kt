package zyx.unico.sdk.bean

/** The member a quick chat is with, as the quick chat window announces them. */
data class QuickMemberDetailBean(
    val memberId: Int = 0,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val gender: Int = 0
) {
    companion object {
        fun fromQuickMemberDetailBean(user: UserInfo) = QuickMemberDetailBean(user.id, user.nickName, user.profilePicture, user.gender)
    }
}
