package zyx.unico.sdk.bean

/** The server's switches and values ({type, value} items), and the account it is for. */
data class AccountConfigBean(
    val configList: List<ConfigItemBean>? = null,
    val ucAccount: AccountInfoBean? = null
)
