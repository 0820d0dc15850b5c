/*
 * Renders a like notice as the sender's name span followed by fixed text saying they liked the
 * room.
 */
package live.livemsg

import android.content.Context
import android.view.View
import app.text.SpannableBuilder
import org.json.JSONObject
import pa.livemsg.UserNameSpans
import zyx.unico.sdk.main.live.message.LiveMessage

/** A member liked the room. */
class LikeMessage(data: JSONObject) : LiveMessage(data) {
    override fun getNotificationText(context: Context, targetView: View?): CharSequence? = SpannableBuilder().apply {
        UserNameSpans.appendName(context, this, sender)
        append(" 点赞了房间")
    }
}
