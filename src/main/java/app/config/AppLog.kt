package app.config

import android.util.Log

/** The app's own log lines, by tag. */
object AppLog {
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
