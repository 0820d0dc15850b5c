/*
 * Holds the chat list's message models and reports each insert and removal to the RecyclerView.
 * addMessage accepts only certain message types. It merges gift messages that share a lastMsgId,
 * keeping only the one with the larger total, and it drops the oldest row once the list passes 100
 * entries. giftMessages mirrors the gifts held in messages so the merge lookup scans only gifts,
 * which means the two lists must change together. View types 1, 2 and 3 send each message to the
 * gift, join or text row holder.
 */
package live.chat.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseAdapter
import pa.livemsg.AdminRemovedMessage
import live.livemsg.BanMessage
import live.livemsg.ChatMessage
import live.livemsg.ExitMessage
import live.livemsg.GiftMessage
import live.livemsg.JoinMessage
import live.livemsg.LikeMessage
import live.livemsg.NoticeMessage
import live.livemsg.SystemMessage
import zyx.unico.sdk.main.live.message.LiveMessage

class LiveMessageAdapter : BaseAdapter() {

    /**
     * Order matches adapter positions, with index 0 the oldest message.
     */
    val messages: MutableList<LiveMessage> = mutableListOf()
    val giftMessages = ArrayList<GiftMessage>()
    val maxMessages = 100

    fun addMessage(data: LiveMessage) {
        if (data !is ChatMessage && data !is JoinMessage && data !is GiftMessage &&
            data !is NoticeMessage && data !is ExitMessage && data !is LikeMessage &&
            data !is SystemMessage && data !is AdminRemovedMessage
        ) return

        // Ban 消息不在聊天列表中显示
        if (data is BanMessage) return

        if (data is GiftMessage) {
            // 礼物消息隐藏重复的礼物通知：
            // 1. 检查消息列表中是否已存在相同 lastMsgId 的礼物消息
            // 2. 如果存在，比较 totalGiftAmount，只保留金额更大的
            val existingGift = giftMessages.lastOrNull { it.giftInfo.lastMsgId == data.giftInfo.lastMsgId }
            if (existingGift != null) {
                // A gift whose total is equal or smaller is ignored. For example, if the stored
                // gift has 50, an incoming 50 or 30 is dropped and an incoming 80 replaces it.
                if (data.giftInfo.totalGiftAmount <= existingGift.giftInfo.totalGiftAmount) {
                    return
                }
                // 当前消息金额更大，移除列表中的旧消息
                val index = messages.indexOf(existingGift)
                if (index >= 0) {
                    // The old row is removed at its own index and the new one is appended at the
                    // end, so a larger gift moves to the end of the list.
                    messages.remove(existingGift)
                    giftMessages.remove(existingGift)
                    notifyItemRemoved(index)
                }
            }
            giftMessages.add(data)
        }
        messages.add(data)
        notifyItemInserted(messages.size - 1)

        // Each call adds at most one row, so removing a single head row keeps the list at 100, and
        // the 101st message pushes out message 0.
        if (messages.size > maxMessages) {
            val top = messages[0]
            messages.remove(top)
            if (top is GiftMessage) {
                giftMessages.remove(top)
            }
            notifyItemRemoved(0)
        }
    }

    /**
     * These numbers must match onCreateViewHolder: 3 is text, 2 is join, and every other message
     * (gifts) is 1.
     */
    override fun getItemViewType(position: Int): Int = when (messages[position]) {
        is NoticeMessage, is LikeMessage, is ExitMessage, is SystemMessage, is ChatMessage, is AdminRemovedMessage ->  3
        is JoinMessage                   -> 2
        else                             -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GiftMessageViewHolder -> holder.bind(messages[position])
            is JoinMessageViewHolder -> holder.bind(messages[position])
            is TextMessageViewHolder -> holder.bind(messages[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        2 -> JoinMessageViewHolder(parent, createCallback())
        3 -> TextMessageViewHolder(parent, createCallback())
        else -> GiftMessageViewHolder(parent, createCallback())
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    fun clearMessages() {
        // Read before clearing, because itemCount reads messages.size and would be 0 afterwards.
        val count = itemCount
        messages.clear()
        giftMessages.clear()
        notifyItemRangeRemoved(0, count)
    }
}
