package live.livemsg

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.View
import app.text.SpannableBuilder
import org.json.JSONObject
import zyx.unico.sdk.main.live.message.LiveMessage

/** A notice from the system about the room, shown in the system colour. */
open class SystemMessage(data: JSONObject) : LiveMessage(data) {
    override fun getNotificationText(context: Context, targetView: View?): CharSequence? =
        content.ifEmpty { null }?.let { SpannableBuilder().appendSpan(it, ForegroundColorSpan(0xFF9CE5B5.toInt())) }
}
