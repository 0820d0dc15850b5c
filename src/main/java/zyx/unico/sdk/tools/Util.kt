package zyx.unico.sdk.tools

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import lib.user.UserInfoManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.UserInfo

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

        fun dp2px(dp: Int): Int = (dp * appContext().resources.displayMetrics.density + 0.5f).toInt()

        fun screenWidth(): Int = appContext().resources.displayMetrics.widthPixels

        fun getScreenHeight(): Int = appContext().resources.displayMetrics.heightPixels

        fun parseColor(color: String): Int = Color.parseColor(color)

        fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(appContext(), id)

        /** A fresh drawable of [id] that ripples when pressed. */
        fun createRippleDrawable(@DrawableRes id: Int): Drawable =
            RippleDrawable(ColorStateList.valueOf(0x33000000), ContextCompat.getDrawable(appContext(), id)!!.mutate(), null)

        fun log(message: String) {
            Log.d("Hiquan", message)
        }

        /** The logged-in member as the login left it on the device; id 0 when nobody is logged in. */
        fun currentUser(): UserInfo = UserInfoManager.getUserInfo()
            .let { UserInfo(id = it?.id ?: 0, nickName = it?.nickname, profilePicture = it?.avatar, gender = it?.gender ?: 0) }
    }
}
