package app.base

import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import common.id.TrackerSettings
import zyx.unico.sdk.tools.Util

/** Local switches and the agreement pages, which the API server of the chosen environment serves. */
object ThemeSettings {
    /** The SW-styled screens are not part of this build. */
    fun isSwStyle() = false

    fun privacyUrl() = (TrackerSettings.baseUrl() ?: "") + "page/privacy"

    fun conventionUrl() = (TrackerSettings.baseUrl() ?: "") + "page/convention"

    /** Release builds do not show the commit and build time beside the version. */
    fun isShowBuildInfo() = false

    fun userAgreementUrl() = (TrackerSettings.baseUrl() ?: "") + "page/agreement"

    /** The developer's API environment switch: on in debuggable builds only. */
    fun isEnvironmentSwitchEnabled() = (Util.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** The dark build, which pays in the preview WeChat mini program; this build is not one. */
    fun isDarkTheme() = false

    /** The system's dark theme is on. */
    fun isDarkMode() =
        (Util.appContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    /** Screens with members' photos and videos may be captured (no FLAG_SECURE) on this build. */
    /** Feed pictures get rounded corners. */
    fun isRoundStyle() = true

    /** Screens showing members' posts may be captured (no FLAG_SECURE) on this build. */
    fun isScreenshotAllowed() = true

    /** The sign-in reward in this build's other (SW) style; the plain one here. */
    fun isSwSignRewardEnabled() = false
}
