package zyx.unico.sdk.bean

/** One server config item: [type] is its key. */
data class ConfigItemBean(val type: String? = null, val value: String? = null)
