package app.text

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder

/** Turns message text into the Spannable a TextView shows. This build ships no emoji pictures, so the text stays as it is. */
object SpanHelper {
    fun applySpans(text: CharSequence, context: Context, scale: Float = 1f): Spannable = SpannableStringBuilder(text)
}
