package app.config

import android.util.Log

/** The app's own log lines, by tag. */
object AppLog {
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** An IM log line, under the tag "IMAppLog". */
    fun log(info: zyx.unico.sdk.bean.IMAppLogInfo) {
        Log.i("IMAppLog", info.path)
    }
}
