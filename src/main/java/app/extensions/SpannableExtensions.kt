package app.extensions

import app.text.SpanHelper
import app.text.SpannableBuilder
import zyx.unico.sdk.tools.Util

/** Appends a message's text as a summary shows it (emoji codes drawn as emoji); null appends nothing. */
fun SpannableBuilder.appendContent(content: String?): SpannableBuilder =
    append(SpanHelper.applySpans(content ?: "", Util.appContext(), 0.8f))
