package zyx.unico.sdk.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import zyx.unico.sdk.basic.App

/** App-wide helpers that need no screen. */
class Util {
    companion object {
        private const val DEFAULT_PREFS = "app_prefs"
        private val mainHandler = Handler(Looper.getMainLooper())

        fun appContext(): Context = App.instance

        /** Runs [block] on the main thread: at once when already there, else posted. */
        fun runOnMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }

        @JvmStatic
        fun showToast(text: String?) {
            if (!text.isNullOrEmpty()) runOnMain { Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show() }
        }

        @JvmStatic
        fun showToast(@StringRes resId: Int) = showToast(appContext().getString(resId))

        fun saveString(key: String, value: String?, spName: String = DEFAULT_PREFS) {
            appContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }

        fun getString(key: String, spName: String = DEFAULT_PREFS): String? =
            appContext().getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null)
    }
}
