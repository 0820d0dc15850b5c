/*
 * A single instance, reached through get(), keeps a list of activities fed by the lifecycle
 * callbacks. An activity joins on creation, moves to the end on each resume and leaves on
 * destruction, so the last entry is the latest resumed one still alive.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's live activities, newest on top; the application registers it at start. */
class AppContext private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    companion object {
        private val instance = AppContext()

        fun get() = instance
    }

    fun currentActivity(): Activity? = activities.lastOrNull()

    /** Whether an activity of [cls] is open and not finishing. */
    fun hasActivity(cls: Class<*>): Boolean = activities.any { it.javaClass == cls && !it.isFinishing }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Only an activity already in the list is moved, so one created before registration is
        // never added.
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
