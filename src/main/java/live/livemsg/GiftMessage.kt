package live.livemsg

import android.content.Context
import android.view.View
import app.text.SpannableBuilder
import org.json.JSONObject
import pa.livemsg.UserNameSpans
import zyx.unico.sdk.main.live.message.LiveMessage

/** A gift given in the room: "name 送给 target gift x count". */
class GiftMessage(data: JSONObject) : LiveMessage(data) {
    /**
     * The gift. A combo of the same gift shares [lastMsgId]; [totalGiftAmount] is the combo's total
     * so far, so a later notice of the combo carries a larger one.
     */
    class GiftInfo(data: JSONObject) {
        val lastMsgId: String = data.optString("lastMsgId")
        val totalGiftAmount: Long = data.optLong("totalGiftAmount")
        val giftName: String = data.optString("giftName")
        val giftIcon: String? = data.optString("giftIcon").ifEmpty { null }
        val count = data.optInt("count", 1)
    }

    val giftInfo = GiftInfo(data.optJSONObject("giftInfo") ?: JSONObject())

    override fun getNotificationText(context: Context, targetView: View?): CharSequence? = SpannableBuilder().apply {
        UserNameSpans.appendName(context, this, sender)
        append(" 送给 ")
        UserNameSpans.appendName(context, this, target)
        append(" ").append(giftInfo.giftName).append(" x").append(giftInfo.count.toString())
    }
}
