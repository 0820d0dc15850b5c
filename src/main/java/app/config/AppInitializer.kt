package app.config

import android.app.Activity

/**
 * Called by screens that can be the first one started (before their super.onCreate). The app's
 * start-up work is done in App.onCreate, which Android runs before any activity of the process is
 * created, so nothing is left to do here.
 */
object AppInitializer {
    fun init(activity: Activity) {
    }
}
