package app.base

import android.content.pm.ApplicationInfo
import common.id.TrackerSettings
import zyx.unico.sdk.tools.Util

/** Local switches and the agreement pages, which the API server of the chosen environment serves. */
object ThemeSettings {
    /** The SW-styled screens are not part of this build. */
    fun isSwStyle() = false

    fun privacyUrl() = (TrackerSettings.baseUrl() ?: "") + "page/privacy"

    fun conventionUrl() = (TrackerSettings.baseUrl() ?: "") + "page/convention"

    fun userAgreementUrl() = (TrackerSettings.baseUrl() ?: "") + "page/agreement"

    /** The developer's API environment switch: on in debuggable builds only. */
    fun isEnvironmentSwitchEnabled() = (Util.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    /** Feed pictures get rounded corners. */
    fun isRoundStyle() = true

    /** Screens showing members' posts may be captured (no FLAG_SECURE) on this build. */
    fun isScreenshotAllowed() = true
}
