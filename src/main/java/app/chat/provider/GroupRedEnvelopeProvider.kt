/*
 * Draws group red-envelope chat messages and keeps their opened state in each message's extra
 * JSON. newView caches the item's child views in a holder on the view tag, and bindView reads the
 * envelope flag to choose between the sender layout (the current user sent it) and the receiver
 * layout, styled as used or unused. A tap hands the envelope to the repository for opening. The
 * companion's markGot and markUsed store a new flag through RongIM; on success they copy it into
 * the in-memory UIMessage and broadcast a refresh, so the next readFlag and bind show the new
 * state.
 */
package app.chat.provider

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.broadcast.BroadcastDispatcher
import app.redenvelope.RedEnvelopeRepository
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient
import org.json.JSONObject
import zyx.unico.sdk.main.letter.template.GroupRedEnvelopeMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

//群红包消息
@ProviderTag(messageContent = GroupRedEnvelopeMessage::class, showSummaryWithName = true)
class GroupRedEnvelopeProvider : IContainerItemProvider.MessageProvider<GroupRedEnvelopeMessage>() {

    /**
     * The list preview shows the footnote in brackets, or "[红包]" when the footnote is null.
     */
    override fun getContentSummary(data: GroupRedEnvelopeMessage) = SpannableString("[${data.footnote ?: "红包"}]")

    override fun newView(context: Context, group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_group_red_envelope, null)
        // apply casts the tag back to this holder, so every view passed to bindView must come from
        // newView.
        view.tag = GroupRedEnvelopeViewHolder().apply {
            this.layoutSender = view.findViewById(R.id.layoutSender)
            this.senderState = view.findViewById(R.id.senderState)
            this.senderInfo = view.findViewById(R.id.senderInfo)
            this.senderFootnote = view.findViewById(R.id.senderFootnote)
            this.senderLine = view.findViewById(R.id.senderLine)
            this.senderClicked = view.findViewById(R.id.senderClicked)
            this.layoutReceiver = view.findViewById(R.id.layoutReceiver)
            this.receiverState = view.findViewById(R.id.receiverState)
            this.receiverInfo = view.findViewById(R.id.receiverInfo)
            this.receiverFootnote = view.findViewById(R.id.receiverFootnote)
            this.receiverLine = view.findViewById(R.id.receiverLine)
            this.receiverClicked = view.findViewById(R.id.receiverClicked)
        }
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(view: View, position: Int, msg: GroupRedEnvelopeMessage, uiMsg: UIMessage)=apply(view, position, msg, uiMsg)
    override fun onItemClick(view: View, position: Int, msg: GroupRedEnvelopeMessage, uiMsg: UIMessage)=click(view, position, msg, uiMsg)


    fun apply(view: View, position: Int, msg: GroupRedEnvelopeMessage, uiMsg: UIMessage) {
        val viewHolder = view.tag as GroupRedEnvelopeViewHolder
        // The flag is read once and drives both branches: 1 and 2 give the opened style, and any
        // other value, including the default 0, gives the unused style.
        val flag = readFlag(uiMsg)

        // A message sent by the current user uses the sender layout and anything else uses the
        // receiver layout; exactly one of the two is made visible, which resets recycled views.
        if (msg.senderId != Util.currentUser().id) {
            viewHolder.layoutSender.visibility = View.GONE
            viewHolder.layoutReceiver.visibility = View.VISIBLE
            viewHolder.receiverInfo.text = msg.title
            viewHolder.receiverFootnote.text = msg.footnote
            if (flag == 1 || flag == 2) {
                viewHolder.layoutReceiver.setBackgroundResource(R.drawable.shape_red_envelope_receiver_used)
                viewHolder.receiverState.setImageResource(R.mipmap.red_envelope_msg_opened)
                // The claimed marker appears only for flag 2; for flag 1, fully taken, the opened
                // style is shown without it.
                viewHolder.receiverClicked.visibility = if (flag == 2) View.VISIBLE else View.GONE
                viewHolder.receiverLine.setBackgroundColor(Util.parseColor("#FFCF9D"))
            } else {
                viewHolder.layoutReceiver.setBackgroundResource(R.drawable.selector_red_envelope_receiver)
                viewHolder.receiverState.setImageResource(R.mipmap.red_envelope_msg_unused)
                viewHolder.receiverClicked.visibility = View.GONE
                viewHolder.receiverLine.setBackgroundColor(Util.parseColor("#FBAE5F"))
            }
        } else {
            // The sender side repeats the receiver logic, so the flag handling must be changed in
            // both places.
            viewHolder.layoutSender.visibility = View.VISIBLE
            viewHolder.layoutReceiver.visibility = View.GONE
            viewHolder.senderInfo.text = msg.title
            viewHolder.senderFootnote.text = msg.footnote
            if (flag == 1 || flag == 2) {
                viewHolder.layoutSender.setBackgroundResource(R.drawable.shape_red_envelope_sender_used)
                viewHolder.senderState.setImageResource(R.mipmap.red_envelope_msg_opened)
                viewHolder.senderClicked.visibility = if (flag == 2) View.VISIBLE else View.GONE
                viewHolder.senderLine.setBackgroundColor(Util.parseColor("#FFCF9D"))
            } else {
                viewHolder.layoutSender.setBackgroundResource(R.drawable.selector_red_envelope_sender)
                viewHolder.senderState.setImageResource(R.mipmap.red_envelope_msg_unused)
                viewHolder.senderClicked.visibility = View.GONE
                viewHolder.senderLine.setBackgroundColor(Util.parseColor("#FBAE5F"))
            }
        }
    }

    /**
     * A non-numeric targetId gives a null coid, and null sender info, avatar or title are passed
     * as empty strings.
     */
    private val click=fun (view: View, position: Int, msg: GroupRedEnvelopeMessage, uiMsg: UIMessage){
        RedEnvelopeRepository.of(msg.id).openEnvelope(
            fragment = ViewUtils.fragmentOf(view),
            messageId = uiMsg.messageId,
            uiMsg = uiMsg,
            coid = uiMsg.targetId.toIntOrNull(),
            sendFriendInfo = msg.senderTitleInfo ?: "",
            sendFriendHead = msg.senderAvatar ?: "",
            introduction = msg.title ?: ""
        )
    }

    class GroupRedEnvelopeViewHolder {
        lateinit var layoutSender: View
        lateinit var senderState: ImageView
        lateinit var senderInfo: TextView
        lateinit var senderFootnote: TextView
        lateinit var senderLine: View
        lateinit var senderClicked: View
        lateinit var layoutReceiver: View
        lateinit var receiverState: ImageView
        lateinit var receiverInfo: TextView
        lateinit var receiverFootnote: TextView
        lateinit var receiverLine: View
        lateinit var receiverClicked: View
    }

    /**
     * The flags live under the key "flag" in the RongIM message extra string.
     */
    companion object RedEnvelopeFlags {
        /**
         * 获取红包消息状态
         * 0：未被抢完
         * 1：已经被抢完
         * 2：已领取
         */
        fun readFlag(uiMsg: UIMessage): Int {
            return try {
                // A null extra becomes "{}", a missing key gives 0 through optInt, and malformed
                // JSON is caught, so all three read as 0.
                val extra = uiMsg.message.extra ?: "{}"
                val json = JSONObject(extra)
                json.optInt("flag", 0)
            } catch (e: Throwable) {
                0
            }
        }

        /**
         * 设置为领取状态
         */
        fun markGot(messageId: Int, uiMsg: UIMessage) {
            // The whole extra string is replaced by a single-key object, for example {"flag":2},
            // so any other keys in it are dropped.
            val putExtra = JSONObject().put("flag", 2).toString()
            // The store runs asynchronously, and the callback changes local state only after it
            // succeeds.
            RongIM.getInstance().setMessageExtra(messageId, putExtra, SetGotFlagCallback(uiMsg, putExtra, messageId))
        }

        /**
         * 设置为抢完状态
         */
        fun markUsed(messageId: Int, uiMsg: UIMessage) {
            val putExtra = JSONObject().put("flag", 1).toString()
            RongIM.getInstance().setMessageExtra(messageId, putExtra, SetUsedFlagCallback(uiMsg, putExtra, messageId))
        }

        /**
         * Shared by markUsed; on success the new extra is applied and announced exactly as in
         * SetGotFlagCallback.
         */
        class SetUsedFlagCallback(
            private val message: UIMessage,
            private val json: String,
            private val messageId: Int
        ) :
            RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(p0: Boolean?) {
                // Writing into the cached UIMessage lets readFlag return the new value on the next
                // bind without reloading the message.
                message.extra = json
                // Listeners of "redEnvelopeMessageRefresh" get the message id and the new extra
                // string so they can redraw that item.
                BroadcastDispatcher.getInstance(Util.appContext()).send(
                    Intent("redEnvelopeMessageRefresh")
                        .putExtra("messageId", messageId)
                        .putExtra("extra", json)
                )
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {

            }
        }

        /**
         * Differs from SetUsedFlagCallback only in the JSON that markGot passes in.
         */
        class SetGotFlagCallback(
            private val message: UIMessage,
            private val json: String,
            private val messageId: Int
        ) :
            RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(p0: Boolean?) {
                message.extra = json
                BroadcastDispatcher.getInstance(Util.appContext()).send(
                    Intent("redEnvelopeMessageRefresh")
                        .putExtra("messageId", messageId)
                        .putExtra("extra", json)
                )
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {

            }
        }
    }
}
