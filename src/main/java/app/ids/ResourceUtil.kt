package app.ids

import androidx.annotation.StringRes
import zyx.unico.sdk.tools.Util

/** Resource lookups for code that has no Context at hand. */
object ResourceUtil {
    fun getString(@StringRes resId: Int): String = Util.appContext().getString(resId)
}
