package zyx.unico.sdk.main.live.message

import android.content.Context
import android.view.View
import live.livemsg.BanMessage
import live.livemsg.ChatMessage
import live.livemsg.ExitMessage
import live.livemsg.GiftMessage
import live.livemsg.JoinMessage
import live.livemsg.LikeMessage
import live.livemsg.NoticeMessage
import live.livemsg.SystemMessage
import org.json.JSONObject
import pa.livemsg.AdminRemovedMessage
import pa.livemsg.GenericLiveMessage
import pa.livemsg.LiveEndMessage

/**
 * One message of a room's public chat, as the room's message channel delivers it:
 * {type, roomId, sender: {memberId, nickName, avatar, role}, target: {…}, content, extra}.
 */
open class LiveMessage(data: JSONObject) {
    /** A member a message names: who sent it, or whom it is about. [role] 1 host, 2 manager, 0 member. */
    class Member(data: JSONObject) {
        val memberId = data.optInt("memberId")
        val nickName: String = data.optString("nickName")
        val avatar: String? = data.optString("avatar").ifEmpty { null }
        val role = data.optInt("role")
    }

    val roomId: String? = data.optString("roomId").ifEmpty { null }
    val sender: Member? = data.optJSONObject("sender")?.let(::Member)
    val target: Member? = data.optJSONObject("target")?.let(::Member)
    val content: String = data.optString("content")

    /** The text of the message's row in the chat list; null when it has none. */
    open fun getNotificationText(context: Context, targetView: View?): CharSequence? = content.ifEmpty { null }

    companion object {
        /** The message of the channel's [data], by its "type". */
        fun from(data: JSONObject): LiveMessage = when (data.optString("type")) {
            "chat" -> ChatMessage(data)
            "join" -> JoinMessage(data)
            "exit" -> ExitMessage(data)
            "like" -> LikeMessage(data)
            "gift" -> GiftMessage(data)
            "notice" -> NoticeMessage(data)
            "system" -> SystemMessage(data)
            "ban" -> BanMessage(data)
            "adminRemoved" -> AdminRemovedMessage(data)
            "liveEnd" -> LiveEndMessage(data)
            else -> GenericLiveMessage(data)
        }
    }
}
