package zyx.unico.sdk.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import lib.user.UserInfoManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.UserInfo
import java.util.Locale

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

        /** A clock part (hours, minutes, seconds) in two digits: 5 gives "05". */
        fun formatTime(value: Long): String = String.format(Locale.ROOT, "%02d", value)

        fun log(message: String) {
            Log.d("Hiquan", message)
        }

        /** Runs [block], which grants a URI permission; a grant the system refuses is skipped. */
        fun runWithUriPermission(block: () -> Unit) {
            try {
                block()
            } catch (e: SecurityException) {
                log("uri permission refused: ${e.message}")
            }
        }

        /** The logged-in member, or null when nobody is logged in. */
        fun getUserInfo(context: Context): UserInfo? =
            UserInfoManager.getUserInfo()?.takeIf { it.id != 0 }?.let { UserInfo(it.id, it.nickname, it.avatar, it.gender) }

        /** The logged-in member; an empty profile (id 0) when nobody is logged in. */
        fun currentUser(): UserInfo = getUserInfo(appContext()) ?: UserInfo()
    }
}
