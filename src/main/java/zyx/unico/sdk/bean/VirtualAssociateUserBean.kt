package zyx.unico.sdk.bean

/** A member an AI chat recommends: [realPersonStatus] 1 when their person is verified. */
data class VirtualAssociateUserBean(
    val id: Int = 0,
    val profilePicture: String? = null,
    val realPersonStatus: Int? = null,
)
