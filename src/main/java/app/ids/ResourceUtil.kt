package app.ids

import androidx.annotation.StringRes
import zyx.unico.sdk.tools.Util

/** Resources read without a screen at hand. */
object ResourceUtil {
    fun getString(@StringRes resId: Int): String = Util.appContext().getString(resId)
}
