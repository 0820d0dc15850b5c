package common.id

import zyx.unico.sdk.tools.Util

/**
 * The API environment the app talks to: 0 production, -3 pre-release, -1 test, -2 development,
 * -4 a custom address (saved as "environment_ip"), -5..-7 custom slots.
 */
object TrackerSettings {
    private const val PREFS = "tracker_settings"
    private const val KEY = "environment"

    fun getEnvironment(): Int = Util.getString(KEY, PREFS)?.toIntOrNull() ?: 0

    fun setEnvironment(environment: Int) = Util.saveString(KEY, environment.toString(), PREFS)

    /** The API base URL of the chosen environment; only a custom address is known on this build. */
    fun baseUrl(): String? =
        if (getEnvironment() == -4) Util.getString("environment_ip", "environment_ip") else null
}
