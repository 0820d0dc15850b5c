package zyx.unico.sdk.bean

/** The app's start data from the server; [sysAccountConfig] carries the config as a JSON text. */
data class StartInitSysBean(val sysAccountConfig: SysAccountConfig? = null) {
    data class SysAccountConfig(val aseSignature: String? = null)
}
