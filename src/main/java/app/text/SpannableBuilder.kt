package app.text

import android.text.SpannableStringBuilder
import android.text.Spanned

/** A SpannableStringBuilder that appends text carrying one span. */
class SpannableBuilder(text: CharSequence = "") : SpannableStringBuilder(text) {
    /** Appends [text]; chains as a SpannableBuilder. */
    override fun append(text: CharSequence?): SpannableBuilder {
        super.append(text)
        return this
    }

    fun appendSpan(text: CharSequence, span: Any): SpannableBuilder {
        val start = length
        append(text)
        setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
