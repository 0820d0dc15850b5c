package app.im

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/** The local message history of the IM store. */
object ChatHistory {
    /** Deletes every message of the conversation; [done] runs when it is done (or failed). */
    fun clearConversation(type: Conversation.ConversationType, targetId: String, done: () -> Unit) {
        val client = RongIMClient.getInstance()
        client.getHistoryMessages(type, targetId, -1, Int.MAX_VALUE, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(t: List<Message>) {
                if (t.isEmpty()) return done()
                client.deleteMessages(t.map { it.messageId }.toIntArray(), object : RongIMClient.ResultCallback<Boolean>() {
                    override fun onSuccess(t: Boolean) = done()

                    override fun onError(e: RongIMClient.ErrorCode) = done()
                })
            }

            override fun onError(e: RongIMClient.ErrorCode) = done()
        })
    }
}
