package app.config

import android.util.Log

/** The app's event tracking; this build has no analytics service, so events go to the log. */
object Analytics {
    fun track(event: String, extra: String) {
        Log.i("Analytics", "$event $extra")
    }

    fun track(event: String) = track(event, "")

    /** Ties the events that follow to the member [id]. */
    fun setUserId(id: String) {
        Log.i("Analytics", "user $id")
    }

    fun track(event: String, params: Map<String, Any?>) {
        Log.i("Analytics", "$event $params")
    }
}
