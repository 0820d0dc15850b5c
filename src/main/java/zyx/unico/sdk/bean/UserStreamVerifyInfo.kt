package zyx.unico.sdk.bean

/** The member's real-name check: attempts left, and whether it is done. */
data class UserStreamVerifyInfo(
    val verifyNumber: Int? = null,
    val verified: Boolean = false
)
