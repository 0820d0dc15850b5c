package app.text

import android.text.SpannableStringBuilder
import android.text.Spanned

/** A SpannableStringBuilder whose appends chain as SpannableBuilder. */
class SpannableBuilder : SpannableStringBuilder() {
    override fun append(text: CharSequence?): SpannableBuilder {
        super.append(text)
        return this
    }

    /** Appends [text] styled by [span]. */
    fun appendSpan(text: CharSequence, span: Any): SpannableBuilder {
        super.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
