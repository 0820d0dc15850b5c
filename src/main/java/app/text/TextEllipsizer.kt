package app.text

import android.text.TextPaint
import android.text.TextUtils

/** Cuts a text to fit a width, with "…" at the end. */
object TextEllipsizer {
    fun ellipsize(width: Int, text: String, paint: TextPaint): CharSequence =
        TextUtils.ellipsize(text, paint, width.coerceAtLeast(0).toFloat(), TextUtils.TruncateAt.END)
}
