package zyx.unico.sdk.bean

import java.io.Serializable

/** A like on a post: who gave it. */
data class DynamicPraise(
    val dynamicId: Int = 0,
    val memberId: Int = 0,
    val nickName: String? = null,
    val profilePicture: String? = null
) : Serializable
