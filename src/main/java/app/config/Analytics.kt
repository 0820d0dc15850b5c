package app.config

import android.util.Log

/** The app's event tracking; this build has no analytics service, so events go to the log. */
object Analytics {
    fun track(event: String, extra: String) {
        Log.i("Analytics", "$event $extra")
    }

    fun track(event: String, params: Map<String, String>) {
        Log.i("Analytics", "$event $params")
    }
}
