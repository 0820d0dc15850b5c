/*
 * Shows ordinary text chat messages in the conversation list and builds their one-line summaries.
 * newView reuses the superclass layout, restyles its text view and stores a TextViewHolder under
 * R.id.rong_extra_tag. bindView reads that holder back, so it only works on views made by newView.
 * bindView first sets colour, background and alignment from the message direction, then reads the
 * message's extra JSON for a custom bubble, a reward note or a price label. getContentSummary
 * reads the same extra for a source type that may add a coloured prefix.
 */
package app.chat.provider

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import audio.lpt.room.quick.TpQuickChatDialogActivity

import com.hiquan.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.TextMessageItemProvider
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import java.text.DecimalFormat

import org.json.JSONObject

import app.config.BubbleImageLoader
import app.ids.ResourceUtil

import app.text.SpanHelper
import app.user.UserRepository
import app.text.SpannableBuilder
import app.base.ThemeSettings

import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.tools.Util

//自定义消息 CustomTextMessageProvider  和TextMessage消息对应一起
@ProviderTag(messageContent = TextMessage::class, showReadState = true,showSummaryWithName = true)
class CustomTextMessageProvider : TextMessageItemProvider() {

    /**
     * Builds on the superclass view instead of inflating a new one. The price label's parent is
     * cast to LinearLayout so that bindView can switch its gravity by direction.
     */
    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = super.newView(context, group)
        val holder = TextViewHolder()
        holder.message = view.findViewById(android.R.id.text1)
        holder.message.setLineSpacing(0f, 1.1f)
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        holder.message.minHeight = Util.dp2px(40)
        holder.messagePriceTv = view.findViewById(R.id.rc_messagePriceTv)
        holder.contentLayout = holder.messagePriceTv.parent as LinearLayout
        view.setTag(R.id.rong_extra_tag, holder)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(view: View, i: Int, content: TextMessage, data: UIMessage) {
        // The styled spannable is built once and cached on the UIMessage, so later binds of the
        // same message skip that work. It is set before super.bindView runs. Null or empty content
        // leaves it null.
        if (data.contentSpannable == null && !content.content.isNullOrEmpty()) {
            data.contentSpannable = SpanHelper.applySpans(SpannableStringBuilder(content.content), view.context) as SpannableStringBuilder
        }
        super.bindView(view, i, content, data)

        val holder = view.getTag(R.id.rong_extra_tag) as TextViewHolder
        // Views are recycled, so the price label is hidden on every bind and is shown again only
        // by a branch below that finds something to show.
        holder.messagePriceTv.visibility = View.GONE
        val messageView = holder.message

        // This colour is used for sent text and is also the fallback when a sent bubble has its
        // own colour entry.
        val defaultTextColor = if (ThemeSettings.isDarkMode()) "#323333" else "#FFFFFF"

        // The direction defaults are applied before the extra is parsed. A missing or malformed
        // extra makes the method return early, and the bubble still keeps the correct side,
        // background and colour.
        if (data.messageDirection == Message.MessageDirection.SEND) {
            messageView.setTextColor(Util.parseColor(defaultTextColor))
            messageView.setBackgroundResource(R.drawable.shape_message_border_right)
            holder.contentLayout.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        } else {
            messageView.setTextColor(-0xcdcccd)
            messageView.setBackgroundResource(R.drawable.shape_message_border_left)
            holder.contentLayout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        // 安全地解析 JSONObject
        val extra = runCatching { JSONObject(content.extra) }.getOrNull() ?: return

        // A custom bubble applies only when the URL is non-empty and is not the literal "null",
        // which optString returns for a JSON null. Otherwise the default background set above
        // stays.
        if (data.messageDirection == Message.MessageDirection.SEND) {
            // 设置文字颜色
            val selfBubbleUrl = extra.optString("selfBubbleUrl9")
            if (!(selfBubbleUrl.isEmpty() || selfBubbleUrl=="null")) {
                val selfBubbleTextColor = extra.optString("selfBubbleTextColor")
                messageView.setTextColor(Util.parseColor(selfBubbleTextColor ?: defaultTextColor))
                BubbleImageLoader.loadBubble(selfBubbleUrl, messageView)
            }

            // The reward note shows only on sent messages, only when the current user's gender is
            // 2, and only when the extra carries a non-empty replyAwardMessage.
            val replyAwardMessage = extra.optString("replyAwardMessage")
            if (Util.currentUser().gender == 2 && replyAwardMessage.isNotEmpty()) {
                if (replyAwardMessage.isNotEmpty()) {
                    holder.messagePriceTv.visibility = View.VISIBLE
                    holder.messagePriceTv.text = replyAwardMessage
                }
            }

        } else { //接收消息
            //设置文字颜色
            val otherBubbleUrl = extra.optString("otherBubbleUrl9")
            if (!(otherBubbleUrl.isEmpty() || otherBubbleUrl=="null")) {
                val otherBubbleTextColor = extra.optString("otherBubbleTextColor")
                messageView.setTextColor(Util.parseColor(otherBubbleTextColor ?: defaultTextColor))
                BubbleImageLoader.loadBubble(otherBubbleUrl, messageView)
            }

            // The chat partner's id comes from the hosting ConversationActivity's intent data. In
            // any other host, or when the id is not an integer, targetId is null and the partner
            // is treated as not a TP user.
            val activity = view.context as? ConversationActivity
            val targetIdStr = activity?.intent?.data?.getQueryParameter("targetId")
            val targetId = targetIdStr?.toIntOrNull()

            // 判断是否为 TP 用户
            val otherUser = targetId?.let { UserRepository.findUser(it) }
            val isTpUser = otherUser?.tpFlag == 1
            // For TP partners, and for the quick-chat window below, the method returns before any
            // price handling, so the label stays hidden.
            if (isTpUser) {
                return
            }

            //显示聊天内容下面是否显示的价格
            if (view.context is TpQuickChatDialogActivity) {
                //速配聊天窗口
                return
            }

            // The free flag "1" takes precedence over any price. Otherwise a positive price is
            // shown with two decimals: 3.5 becomes "+3.50" followed by the coin string. optDouble
            // gives NaN when the key is missing, and NaN > 0 is false, so no label appears.
            val isFreeMsg = extra.optString("isFreeMsg")
            if ("1" == isFreeMsg) {
                //免费消息
                holder.messagePriceTv.visibility = View.VISIBLE
                holder.messagePriceTv.text = "免费消息"
            } else {
                val messagePrice = extra.optDouble("messagePrice")
                if (messagePrice > 0) {
                    holder.messagePriceTv.visibility = View.VISIBLE
                    val df = DecimalFormat("0.00")
                    val str = df.format(messagePrice)
                    holder.messagePriceTv.text = "+$str" + ResourceUtil.getString(R.string.coin_ml)
                }
            }
        }
    }

    /**
     * Type 1 always gets its prefix. Type 2 gets one only when the current user's gender is 1. Any
     * other type gets no prefix. A null content adds nothing after the prefix, and the spans are
     * then applied at 0.8 scale.
     */
    override fun getContentSummary(context: Context?, data: TextMessage?): Spannable {
        // With no extra, or one that is not JSON, the source type is 0, which adds no prefix.
        val messageSourceType = if (data?.extra.isNullOrEmpty()) 0
            else data?.extra?.let { runCatching { JSONObject(it).optInt("messageSourceType") }.getOrDefault(0) }

        val builder = SpannableBuilder()
        when (messageSourceType) {
            1 -> { //1-漂流瓶
                builder.appendSpan("【漂流瓶】", ForegroundColorSpan(0xFF806CFF.toInt()))
            }
            2 -> { //缘分匹配
                if (Util.currentUser().gender == 1) {
                    builder.appendSpan("【缘分匹配】", ForegroundColorSpan(0xFFFF5475.toInt()))
                }
            }
        }

        builder.append(data?.content ?: "")
        return SpanHelper.applySpans(builder, context!!, scale = 0.8f)
    }

    /**
     * Holds the three views found once in newView, so bindView can skip findViewById on each bind.
     */
    class TextViewHolder {
        lateinit var message: TextView
        lateinit var contentLayout: LinearLayout
        lateinit var messagePriceTv: TextView
    }
}
