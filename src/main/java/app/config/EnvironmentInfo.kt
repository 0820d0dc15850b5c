package app.config

import zyx.unico.sdk.basic.App

/** Facts about the installed app. */
object EnvironmentInfo {
    fun versionName(): String =
        App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName ?: ""
}
