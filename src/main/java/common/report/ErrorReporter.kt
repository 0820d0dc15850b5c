package common.report

import android.util.Log

/** Reports errors that are handled but should not happen; this build has no crash service, so they go to the log. */
object ErrorReporter {
    fun report(error: Throwable) {
        Log.e("ErrorReporter", error.message, error)
    }
}
