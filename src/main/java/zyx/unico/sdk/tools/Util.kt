package zyx.unico.sdk.tools

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonParseException
import app.user.TokenManager
import lib.user.UserInfoManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.UserInfo
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.Executors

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

        fun screenWidthDp(): Int = appContext().resources.configuration.screenWidthDp

        fun isNullOrZero(value: Int?): Boolean = value == null || value == 0

        /** A drawable to use as a view's background. */
        fun createBackground(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(appContext(), id)

        fun getPrefBoolean(key: String, default: Boolean, spName: String = DEFAULT_PREFS): Boolean =
            appContext().getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, default)

        fun putPref(key: String, value: Boolean, spName: String = DEFAULT_PREFS) {
            appContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
        }

        /** The logged-in member as the server last described it (see [saveCurrentUser]), else as the login left it. */
        fun currentUser(): UserInfo = getString(CURRENT_USER)?.let { Gson().fromJson(it, UserInfo::class.java) }
            ?: UserInfoManager.getUserInfo().let { UserInfo(it?.id ?: 0, it?.nickname, it?.avatar ?: "", it?.gender ?: 0, roomNo = it?.roomNo ?: 0) }

        fun saveCurrentUser(user: UserInfo?) = saveString(CURRENT_USER, user?.let { Gson().toJson(it) })

        private const val CURRENT_USER = "current_user"

        fun getScreenHeight(): Int = appContext().resources.displayMetrics.heightPixels

        /** A colour written as "#RRGGBB" or "#AARRGGBB"; anything else (as "") gives black. */
        fun parseColor(color: String): Int = try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.BLACK
        }

        fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(appContext(), id)

        /** A fresh drawable of [id] that ripples when pressed. */
        fun createRippleDrawable(@DrawableRes id: Int): Drawable =
            RippleDrawable(ColorStateList.valueOf(0x33000000), ContextCompat.getDrawable(appContext(), id)!!.mutate(), null)

        /** The local file behind a picker's Uri: a file Uri's path, or the media store's file for a content Uri. */
        fun getPathFromUri(uri: Uri, context: Context): String? {
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }

        private val imageWorker by lazy { Executors.newSingleThreadExecutor() }

        /**
         * Writes a JPEG copy of the picture at [path], at most 1440 px on its longer side, into the
         * cache folder, off the main thread; [callback] gets the copy's path on the main thread, or
         * null when the file is no picture.
         */
        fun compressImage(path: String, callback: (String?) -> Unit) {
            imageWorker.execute {
                val result = try {
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, bounds)
                    var sample = 1
                    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1440) sample *= 2
                    BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })?.let { bitmap ->
                        val out = File(appContext().cacheDir, "compressed_${System.nanoTime()}.jpg")
                        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                        out.absolutePath
                    }
                } catch (e: Exception) {
                    null
                }
                runOnMain { callback(result) }
            }
        }

        /** The pixel size of the picture at [path]; throws when the file is no picture. */
        fun getImageSize(path: String): Size {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            require(bounds.outWidth > 0 && bounds.outHeight > 0) { "Not a picture: $path" }
            return Size(bounds.outWidth, bounds.outHeight)
        }

        fun join(items: List<String>, separator: String): String = items.joinToString(separator)

        fun isLoggedIn(): Boolean = TokenManager.getToken().isNotEmpty()

        /** The drawable with its intrinsic bounds set, ready for setCompoundDrawables. */
        fun getDrawable(@DrawableRes id: Int): Drawable? =
            ContextCompat.getDrawable(appContext(), id)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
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
        fun getUserInfo(context: Context): UserInfo? = if (UserInfoManager.getUserInfo() == null) null else currentUser()

        /** Parses [json] into a [type]; null for null, empty or malformed JSON. */
        fun <T> parseBean(json: String?, type: Class<T>): T? = try {
            if (json.isNullOrEmpty()) null else Gson().fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        }

        /** JSON into a value of [type]; null when the JSON is missing or does not fit. */
        fun <T> fromJson(json: String?, type: Type): T? = try {
            if (json.isNullOrEmpty()) null else Gson().fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            null
        }

        /** Text checks on CharSequences that may be null. */
        val stringUtils = StringUtils

        private val background by lazy { java.util.concurrent.Executors.newCachedThreadPool() }

        /** Runs [block] on a worker thread. */
        fun runOnBackground(block: () -> Unit) {
            background.execute(block)
        }

        /** Whether [memberId] is the member the logged-in member formed a CP with (as last described by the server). */
        fun isCpMember(memberId: Int): Boolean = memberId != 0 && currentUser().cpMemberId == memberId

        /** [text] cut to [max] characters with "…" at the end when longer; "" for null. */
        fun ellipsize(text: String?, max: Int): String =
            if (text == null) "" else if (text.length <= max) text else text.take(max) + "…"

    }

    object StringUtils {
        fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
    }
}
