package zyx.unico.sdk.bean

/** The newest version of the app the server offers. */
data class AppVersionBean(val versionName: String? = null)
