package app.config

import common.id.TrackerSettings
import zyx.unico.sdk.basic.App

/** The app's version and the API environment it talks to. */
object EnvironmentInfo {
    fun versionName(): String =
        App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName ?: ""

    /** Any environment but production (0) is a test one. */
    fun isTestEnv() = TrackerSettings.getEnvironment() != 0
}
