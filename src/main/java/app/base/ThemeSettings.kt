package app.base

import common.id.TrackerSettings

/** Local switches and the agreement pages, which the API server of the chosen environment serves. */
object ThemeSettings {
    /** The SW-styled screens are not part of this build. */
    fun isSwStyle() = false

    fun privacyUrl() = (TrackerSettings.baseUrl() ?: "") + "page/privacy"

    fun conventionUrl() = (TrackerSettings.baseUrl() ?: "") + "page/convention"

    /** Feed pictures get rounded corners. */
    fun isRoundStyle() = true

    /** Screens showing members' posts may be captured (no FLAG_SECURE) on this build. */
    fun isScreenshotAllowed() = true
}
