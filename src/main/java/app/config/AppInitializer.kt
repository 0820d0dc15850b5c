package app.config

import android.app.Activity
import zyx.unico.sdk.basic.App

/** Makes sure the app is set up before a screen that can be the first of a cold start runs. */
object AppInitializer {
    fun init(activity: Activity) {
        // App.onCreate sets up the API client and the activity stack, and the system runs it before
        // any screen of the process; a screen hosted by another Application would find none of it.
        check(activity.application is App) { "the app is not initialised" }
    }
}
