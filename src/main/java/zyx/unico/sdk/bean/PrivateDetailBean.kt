package zyx.unico.sdk.bean

/** A member's card as a chat shows it (sent as JSON in a user-info-card message). */
data class PrivateDetailBean(
    val memberId: Int? = null,
    val nickName: String? = null,
    val profilePicture: String? = null,
    val age: Int? = null,
    val city: String? = null,
)
