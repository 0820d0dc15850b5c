package app.ids

import androidx.annotation.StringRes
import zyx.unico.sdk.tools.Util

/** Resources looked up without a Context at hand. */
object ResourceUtil {
    fun getString(@StringRes id: Int): String = Util.appContext().getString(id)
}
