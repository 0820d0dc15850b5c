package app.text

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/** Message text as shown: the emoji codes the app's keyboard writes ("[微笑]") become emoji. */
object SpanHelper {
    private val emoji = mapOf(
        "[微笑]" to "🙂", "[大笑]" to "😄", "[害羞]" to "😊", "[爱心]" to "❤️", "[玫瑰]" to "🌹",
        "[哭]" to "😭", "[生气]" to "😠", "[再见]" to "👋", "[赞]" to "👍", "[亲亲]" to "😘",
    )
    private val code = Regex("\\[[^\\[\\]]{1,4}]")

    /** [text] with its emoji codes replaced; the emoji are drawn at [scale] of the text size. */
    fun applySpans(text: CharSequence, context: Context, scale: Float = 1f): Spannable {
        val out = SpannableStringBuilder(text)
        for (match in code.findAll(text).toList().asReversed()) {
            val face = emoji[match.value] ?: continue
            out.replace(match.range.first, match.range.last + 1, face)
            if (scale != 1f) {
                out.setSpan(RelativeSizeSpan(scale), match.range.first, match.range.first + face.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return out
    }
}
