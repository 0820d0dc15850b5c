package zyx.unico.sdk.bean

/** A member's guard (守护): the guard's nickname and avatar, and the frame drawn around it. */
data class GuardMemberInfo(val nickName: String? = null, val profilePicture: String? = null, val guardBgUrl: String? = null)
