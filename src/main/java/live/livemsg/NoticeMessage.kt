/*
 * Renders the content after a fixed label prefix, with the whole text in one foreground colour
 * span built from a hard-coded ARGB value.
 */
package live.livemsg

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.View
import app.text.SpannableBuilder
import org.json.JSONObject
import zyx.unico.sdk.main.live.message.LiveMessage

/** The room's notice, shown in the notice colour. */
class NoticeMessage(data: JSONObject) : LiveMessage(data) {
    override fun getNotificationText(context: Context, targetView: View?): CharSequence? =
        SpannableBuilder().appendSpan("公告：$content", ForegroundColorSpan(0xFFFEDB65.toInt()))
}
