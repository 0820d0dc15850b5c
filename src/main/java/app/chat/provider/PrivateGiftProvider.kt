/*
 * Renders chat messages carrying a PrivateGiftMessage using one inflated layout. The layout has a
 * sender block, a standard receiver block, an alternate receiver block with a return-gift button,
 * and two avatar images. newView inflates the layout once and caches its child views in a
 * ViewHolder stored on the view's tag. bindView then chooses group or private binding by
 * conversation type, and each binding sets the visibility of the blocks it uses and resets avatar
 * visibility and end margins, since the same view may be rebound with another message.
 * getContentSummary supplies one fixed text for summaries, and item clicks do nothing.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.NumberFormatter
import app.ids.ResourceUtil
import app.text.SpannableBuilder
import app.base.ThemeSettings
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Conversation
import zyx.unico.sdk.main.letter.template.PrivateGiftMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.giftbag.GiftDialogFragment

@ProviderTag(messageContent = PrivateGiftMessage::class, showSummaryWithName = true)
class PrivateGiftProvider : IContainerItemProvider.MessageProvider<PrivateGiftMessage>() {

    /**
     * Looks up every child view once and stores them in the holder on the view's tag; both bind
     * methods cast the tag back, so they only work on views created here.
     */
    override fun newView(context: Context, group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_private_gift_msg, null)
        val holder = ViewHolder()
        holder.tvSender = view.findViewById(R.id.tv_sender)
        holder.tvSenderConsume = view.findViewById(R.id.tv_sender_consume)
        holder.imgGiftSender = view.findViewById(R.id.imgv_gift_sender)
        holder.layoutSender = view.findViewById(R.id.layout_sender)

        holder.tvReceiver = view.findViewById(R.id.tv_receiver)
        holder.tvReceiverConsume = view.findViewById(R.id.tv_receiver_consume)
        holder.imgGiftReceiver = view.findViewById(R.id.imgv_gift_receiver)
        holder.layoutReceiver = view.findViewById(R.id.layout_receiver)

        holder.targetAvatarSender = view.findViewById(R.id.target_avatar_sender)
        holder.targetAvatarReceiver = view.findViewById(R.id.target_avatar_receiver)

        holder.tvReceiver2 = view.findViewById(R.id.tv_receiver2)
        holder.tvReceiverTitle2 = view.findViewById(R.id.tv_receiver_title2)
        holder.tvReceiverConsume2 = view.findViewById(R.id.tv_receiver_consume2)
        holder.imgGiftReceiver2 = view.findViewById(R.id.imgv_gift_receiver2)
        holder.layoutReceiver2 = view.findViewById(R.id.layout_receiver2)
        holder.tvReceiverSendButton = view.findViewById(R.id.tv_receiver_sendButton)

        view.tag = holder
        return view
    }


    /**
     * Group conversations go to bindGroupChat; every other conversation type goes to
     * bindPrivateChat. position is passed along but neither bind method reads it.
     */
    override fun bindView(
        view: View,
        position: Int,
        privateGiftMessage: PrivateGiftMessage,
        uiMessage: UIMessage
    ) {
        if (uiMessage.conversationType == Conversation.ConversationType.GROUP) {
            bindGroupChat(view, position, privateGiftMessage)
        } else {
            bindPrivateChat(view, position, privateGiftMessage)
        }
    }

    /**
     * Every gift message gets the same summary text, whatever the gift or amount.
     */
    override fun getContentSummary(data: PrivateGiftMessage): Spannable {
        return SpannableString("[礼物]")
    }

    /**
     * Empty, so tapping the bubble does nothing; the only click handling in this provider is the
     * return-gift button set in bindPrivateChat.
     */
    override fun onItemClick(view: View?, position: Int, message: PrivateGiftMessage?, uiMessage: UIMessage?) {}

    /**
     * Picks the side by comparing receiverId with the current user's id: if they match, the user
     * received the gift and a receiver block is filled; otherwise the sender block is. view and
     * message must be non-null, since the !! operators throw otherwise.
     */
    fun bindPrivateChat(view: View?, position: Int, message: PrivateGiftMessage?) {
        val holder = view!!.tag as ViewHolder
        if (message!!.receiverId == Util.currentUser().id) {
            val sb = SpannableBuilder()
            sb.appendSpan("送出 ", ForegroundColorSpan(Util.parseColor("#FF86A4")))
            // The first span colours the fixed prefix and the second colours the gift part, e.g.
            // giftName "Rose" with totalGiftAmount 3 gives "Rose x3".
            sb.appendSpan("${message.giftName} x${message.totalGiftAmount}", ForegroundColorSpan(Util.parseColor("#373D49")))
            // sourceType 10 selects the alternate receiver block, which adds a title line and a
            // return-gift button; any other value uses the standard receiver block.
            if (message.sourceType == 10) {
                holder.layoutReceiver.visibility = View.GONE
                holder.layoutReceiver2.visibility = View.VISIBLE
                // Falls back to a fixed title only when girlSentText is null; an empty string is
                // shown as it is.
                holder.tvReceiverTitle2.text = message.girlSentText ?: "你努力奔赴的每一个时刻，都有我共同见证"
                holder.tvReceiver2.text = sb
                holder.imgGiftReceiver2.loadImage(message.giftImgUrl)
                // The total charms count wins when positive, otherwise the incremental count is
                // used, e.g. totalCharmsNum 0 and incCharmsNum 30 show "+", the formatted 30, then
                // the coin_ml string.
                val coinNum=if (message.totalCharmsNum > 0) message.totalCharmsNum else message.incCharmsNum
                holder.tvReceiverConsume2.text = "+" + NumberFormatter.format(coinNum) + ResourceUtil.getString(R.string.coin_ml)
                holder.layoutReceiver.visibility = View.GONE
                holder.layoutReceiver2.visibility = View.VISIBLE
                // Opens the gift dialog to send a gift back to the sender
                holder.tvReceiverSendButton.debounceClick {
                    GiftDialogFragment.newInstance(1, message.senderId).show(ViewUtils.findActivity(it)?.supportFragmentManager)
                }
            } else {
                holder.layoutReceiver.visibility = View.VISIBLE
                holder.layoutReceiver2.visibility = View.GONE
                holder.tvReceiver.text = sb
                holder.imgGiftReceiver.loadImage(message.giftImgUrl)
                val coinNum=if (message.totalCharmsNum > 0) message.totalCharmsNum else message.incCharmsNum
                holder.tvReceiverConsume.text = "+" + NumberFormatter.format(coinNum) + ResourceUtil.getString(R.string.coin_ml)
                holder.layoutReceiver.visibility = View.VISIBLE
                holder.layoutReceiver2.visibility = View.GONE
            }
            // Hides the sender block so a reused view that last showed an outgoing gift does not
            // show both sides.
            holder.layoutSender.visibility = View.GONE
        } else {
            // Unlike the receiver branch, no colour spans are used here; the colour comes from
            // setTextColor further down.
            val sb = SpannableBuilder()
            sb.append("送出 ")
            sb.append("${message.giftName} x${message.totalGiftAmount}")
            holder.tvSender.text = sb
            holder.imgGiftSender.loadImage(message.giftImgUrl)
            // Same fallback rule as the receiver side but on diamond counts: totalDeductDiamondNum
            // 0 and deductDiamondNum 520 give 520.
            val coinNum = if (message.totalDeductDiamondNum > 0) message.totalDeductDiamondNum else message.deductDiamondNum
            // giftSource 2 shows the amount as a value with no minus sign; every other value shows
            // it as a deduction with a leading minus.
            if (message.giftSource == 2) {
                holder.tvSenderConsume.text = "价值${NumberFormatter.format(coinNum)}${ResourceUtil.getString(R.string.coin_td)}"
            } else {
                holder.tvSenderConsume.text = "-${NumberFormatter.format(coinNum)}${ResourceUtil.getString(R.string.coin_td)}"
            }
            holder.layoutSender.visibility = View.VISIBLE
            holder.layoutReceiver.visibility = View.GONE
            holder.layoutReceiver2.visibility = View.GONE
        }

        // Applies only to the two sender texts; dark mode uses the opaque dark grey ARGB value,
        // otherwise opaque white.
        val textColor = if (ThemeSettings.isDarkMode()) 0xff323333.toInt() else 0xffffffff.toInt()
        holder.tvSender.setTextColor(textColor)
        holder.tvSenderConsume.setTextColor(textColor)
        // Private chats show no avatars, and bindGroupChat turns them on, so they are hidden again
        // on every private bind.
        holder.targetAvatarSender.visibility = View.GONE
        holder.targetAvatarReceiver.visibility = View.GONE

        (holder.tvSender.layoutParams as ConstraintLayout.LayoutParams).let {
            // End margins go back to zero because bindGroupChat sets them to 44dp and the same
            // view may be rebound here; the params object is reassigned so the view picks up the
            // change.
            it.marginEnd = Util.dp2px(0)
            holder.tvSender.layoutParams = it
        }
        (holder.tvSenderConsume.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(0)
            holder.tvSenderConsume.layoutParams = it
        }
        (holder.tvReceiver.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(0)
            holder.tvReceiver.layoutParams = it
        }
        (holder.tvReceiver2.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(0)
            holder.tvReceiver2.layoutParams = it
        }
        (holder.tvReceiver2.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(0)
            holder.tvReceiver2.layoutParams = it
        }
        (holder.tvReceiverConsume.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(0)
            holder.tvReceiverConsume.layoutParams = it
        }
    }

    /**
     * Picks the side by senderId, not receiverId: gifts sent by others fill the receiver block,
     * the user's own gifts fill the sender block. Both avatars are made visible first, but each
     * branch loads only the avatar in its own block.
     */
    fun bindGroupChat(view: View?, position: Int, message: PrivateGiftMessage?) {
        val holder = view!!.tag as ViewHolder
        holder.targetAvatarSender.visibility = View.VISIBLE
        holder.targetAvatarReceiver.visibility = View.VISIBLE
        // Kept as a hex string because it is passed to Util.parseColor in the sender branch.
        val textColor = if (ThemeSettings.isDarkMode()) "#323333" else "#FFFFFF"
        if (message!!.senderId != Util.currentUser().id) {
            var sb = SpannableBuilder()
            sb.appendSpan("送给 ", ForegroundColorSpan(Util.parseColor("#FF86A4")))
            // The receiver name goes through Util.ellipsize with a limit of 8 before display.
            sb.appendSpan(Util.ellipsize(message.receiverName, 8), ForegroundColorSpan(Util.parseColor("#323333")))
            holder.tvReceiver.text = sb
            holder.imgGiftReceiver.loadImage(message.giftImgUrl)
            sb = SpannableBuilder()
            // Second line shows the gift name in brackets and the count, e.g. "[Rose]x3".
            sb.appendSpan("[${message.giftName}]x${message.totalGiftAmount}", ForegroundColorSpan(Util.parseColor("#FF86A4")))
            holder.tvReceiverConsume.text = sb
            // Loads the receiver's picture at 36dp with the shared avatar options.
            holder.targetAvatarReceiver.loadImage(message.receiveProfilePicture, Util.dp2px(36), options = ViewUtils.avatarOptions())
            holder.layoutReceiver.visibility = View.VISIBLE
            holder.layoutSender.visibility = View.GONE
        } else {
            var sb = SpannableBuilder()
            sb.appendSpan("送给 ", ForegroundColorSpan(Util.parseColor("#FFFFFF")))
            sb.appendSpan(Util.ellipsize(message.receiverName, 8), ForegroundColorSpan(Util.parseColor(textColor)))
            holder.tvSender.text = sb
            holder.imgGiftSender.loadImage(message.giftImgUrl)
            sb = SpannableBuilder()
            sb.appendSpan("[${message.giftName}]x${message.totalGiftAmount}", ForegroundColorSpan(Util.parseColor(textColor)))
            holder.tvSenderConsume.text = sb
            // The sender block's avatar also shows receiveProfilePicture, so in both branches the
            // avatar is the gift receiver's.
            holder.targetAvatarSender.loadImage(message.receiveProfilePicture, Util.dp2px(36), options = ViewUtils.avatarOptions())
            holder.layoutSender.visibility = View.VISIBLE
            holder.layoutReceiver.visibility = View.GONE
        }

        (holder.tvSender.layoutParams as ConstraintLayout.LayoutParams).let {
            // All four texts get a 44dp end margin here, while bindPrivateChat resets the same
            // margins to zero.
            it.marginEnd = Util.dp2px(44)
            holder.tvSender.layoutParams = it
        }
        (holder.tvSenderConsume.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(44)
            holder.tvSenderConsume.layoutParams = it
        }
        (holder.tvReceiver.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(44)
            holder.tvReceiver.layoutParams = it
        }
        (holder.tvReceiverConsume.layoutParams as ConstraintLayout.LayoutParams).let {
            it.marginEnd = Util.dp2px(44)
            holder.tvReceiverConsume.layoutParams = it
        }
    }

    /**
     * Plain holder for the inflated child views; every field is lateinit and assigned in newView,
     * so reading one on a view not built there throws.
     */
    class ViewHolder {
        lateinit var tvSender: TextView
        lateinit var tvSenderConsume: TextView
        lateinit var imgGiftSender: ImageView
        lateinit var layoutSender: ConstraintLayout
        lateinit var tvReceiver: TextView
        lateinit var tvReceiverConsume: TextView
        lateinit var imgGiftReceiver: ImageView
        lateinit var layoutReceiver: ConstraintLayout
        lateinit var targetAvatarSender: ImageView
        lateinit var targetAvatarReceiver: ImageView
        /**
         * The fields ending in 2, plus tvReceiverSendButton, belong to the alternate receiver
         * block, which is only shown in private chats when sourceType is 10.
         */
        lateinit var tvReceiver2: TextView
        lateinit var tvReceiverTitle2: TextView
        lateinit var tvReceiverConsume2: TextView
        lateinit var imgGiftReceiver2: ImageView
        lateinit var layoutReceiver2: ConstraintLayout
        lateinit var tvReceiverSendButton: TextView
    }
}
