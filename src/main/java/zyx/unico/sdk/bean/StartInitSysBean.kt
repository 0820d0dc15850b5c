package zyx.unico.sdk.bean

/** What the server hands the app at start; the account config comes as JSON text in [SysAccountConfig.aseSignature]. */
data class StartInitSysBean(val sysAccountConfig: SysAccountConfig? = null) {
    data class SysAccountConfig(val aseSignature: String? = null)
}
