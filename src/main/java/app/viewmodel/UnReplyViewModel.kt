package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * How many private conversations wait for the member's reply (their latest message came in), kept
 * up to date with the IM store.
 */
class UnReplyViewModel : ViewModel(), RongIMClient.StoreListener {
    companion object {
        /** A private chat whose latest message came in. */
        fun waitsForReply(c: Conversation) =
            c.conversationType == Conversation.ConversationType.PRIVATE && c.latestMessage?.messageDirection == Message.MessageDirection.RECEIVE
    }

    private val count = MutableLiveData<Int?>()

    init {
        RongIMClient.getInstance().addStoreListener(this)
        recount()
    }

    fun unReplyCount(): LiveData<Int?> = count

    private fun recount() {
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(t: List<Conversation>) {
                count.postValue(t.count(::waitsForReply))
            }

            override fun onError(e: RongIMClient.ErrorCode) {}
        })
    }

    override fun onMessageAdded(message: Message) = recount()

    override fun onMessagesDeleted(messageIds: IntArray) = recount()

    override fun onStoreChanged() = recount()

    override fun onCleared() {
        RongIMClient.getInstance().removeStoreListener(this)
    }
}
