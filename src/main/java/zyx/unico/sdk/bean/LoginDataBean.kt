package zyx.unico.sdk.bean

import java.io.Serializable

/** The member a login returns, with the session token. */
data class LoginDataBean(
    val id: Int = 0,
    val token: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: Int = 0,
    /** The member's public number, shown as their ID. */
    val roomNo: Int = 0
) : Serializable {
    /** What completing a new account's profile earned (see AwardGoldBean); handed on to the home. */
    var rewardList: List<String>? = null
    var registerAward: Int = 0

    companion object {
        /** The member's profile as it is kept on the device: everything but the token. */
        fun convert(data: LoginDataBean) = data.copy(token = "")
    }
}
