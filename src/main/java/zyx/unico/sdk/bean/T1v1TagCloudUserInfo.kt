package zyx.unico.sdk.bean

/** One entry of the quick-match tag cloud: a member's avatar and a tag of theirs. */
data class T1v1TagCloudUserInfo(val id: Int = 0, val avatar: String? = null, val desc: String? = null)
