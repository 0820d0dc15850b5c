/*
 * Builds the chat notification for a user losing room admin status, and builds it only once. It is
 * cached for all later calls. When the target is the current user, only a fixed highlighted line
 * is shown. Otherwise the line shows the user's name and name suffix, followed by the highlighted
 * text.
 */
package pa.livemsg

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.View
import org.json.JSONObject
import app.text.SpannableBuilder
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util

class AdminRemovedMessage(data: JSONObject) : LiveMessage(data) {
    private var cachedText: CharSequence? = null

    override fun getNotificationText(context: Context, targetView: View?): CharSequence? {
        if (cachedText == null) {
            cachedText = SpannableBuilder().apply {
                if (target!!.memberId == Util.currentUser().id) {
                    appendSpan("你已被主播取消房间管理员", ForegroundColorSpan(0xFFFEDB65.toInt()))
                } else {
                    UserNameSpans.appendName(context, this, target)
                    append(" ")
                    UserNameSpans.appendNameSuffix(context, this, target)
                    appendSpan(
                        " 被主播取消房间管理员",
                        ForegroundColorSpan(0xFFFEDB65.toInt())
                    )
                }
            }
        }
        return cachedText
    }
}
