package app.config

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.main.WebJSActivity
import zyx.unico.sdk.tools.Util

/** Rich text from the server ([PaoDaoInfo]) as a Spannable for a TextView. */
object ContentSpanFactory {
    private val placeholder = Regex("\\{(\\d+)}")

    /**
     * The content with each "{n}" replaced by param n, in its colour and at [defaultSize] px; a
     * param with a url, when [clickable], is drawn in [urlColor] and opens that page.
     */
    fun buildSpannable(
        messageContent: PaoDaoInfo,
        textView: TextView,
        urlColor: String = "#FF5475",
        defaultSize: Int,
        clickable: Boolean = true,
    ): CharSequence {
        val text = messageContent.content ?: ""
        val out = SpannableStringBuilder()
        var last = 0
        for (match in placeholder.findAll(text)) {
            out.append(text, last, match.range.first)
            last = match.range.last + 1
            val param = messageContent.params?.getOrNull(match.groupValues[1].toInt()) ?: continue
            val start = out.length
            out.append(param.text ?: "")
            val end = out.length
            out.setSpan(AbsoluteSizeSpan(defaultSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val url = param.url
            if (clickable && !url.isNullOrEmpty()) {
                out.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = WebJSActivity.start(widget.context, url, param.text ?: "")
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                out.setSpan(ForegroundColorSpan(Util.parseColor(urlColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (!param.color.isNullOrEmpty()) {
                out.setSpan(ForegroundColorSpan(Util.parseColor(param.color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        out.append(text, last, text.length)
        if (clickable) textView.movementMethod = LinkMovementMethod.getInstance()
        return out
    }
}
