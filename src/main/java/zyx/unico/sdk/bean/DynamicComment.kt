package zyx.unico.sdk.bean

import java.io.Serializable

/** A comment on a post; a reply names the member it answers. */
data class DynamicComment(
    val id: Int = 0,
    val dynamicId: Int = 0,
    val memberId: Int = 0,
    val commentMemberNickName: String? = null,
    val profilePicture: String? = null,
    val headframeUrl: String? = null,
    val toCommentMemberNickName: String? = null,
    val commentContent: String = "",
    val createTime: Long = 0
) : Serializable
