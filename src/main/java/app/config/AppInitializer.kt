package app.config

import android.app.Activity
import zyx.unico.sdk.basic.App

/** Makes sure the app is set up before a screen that the system can start cold. */
object AppInitializer {
    /**
     * The Application object sets everything up in its onCreate, which the system runs before any
     * screen of the process, so here that only has to have happened.
     */
    fun init(activity: Activity) {
        check(activity.application === App.instance)
    }
}
