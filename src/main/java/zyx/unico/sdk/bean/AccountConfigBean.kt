package zyx.unico.sdk.bean

/** The server's switches ([configList]) and the app's account info. */
data class AccountConfigBean(val configList: List<ConfigItemBean>? = null, val ucAccount: AccountInfoBean? = null)

/** One switch: its key ([type]) and its value as text. */
data class ConfigItemBean(val type: String? = null, val value: String? = null)

/** The app's account info in the config. */
class AccountInfoBean
