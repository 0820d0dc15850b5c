/*
 * Renders chat items for the common text message type, either as plain text in a default bordered
 * bubble or, when the message carries parsed rich content, with a custom bubble image and
 * generated link spans. newView builds one styled TextView per row and keeps it in a ViewHolder
 * stored in the root view's tag. bindView reads the holder back from that tag and picks colors and
 * a background by message direction. The built spannable is cached on the message object, so later
 * binds reuse it instead of rebuilding it.
 */
package app.chat.provider

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.config.BubbleImageLoader
import app.config.ContentSpanFactory
import app.text.SpanHelper
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import zyx.unico.sdk.main.letter.template.CommonTextMessage
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = CommonTextMessage::class, showSummaryWithName = true, showReadState = true)
class CommonTextMessageProvider : IContainerItemProvider.MessageProvider<CommonTextMessage>() {

    /**
     * Holds the text view found in newView so bindView does not look it up again on every bind.
     */
    class ViewHolder {
        lateinit var message: TextView
    }

    override fun newView(context: Context, group: ViewGroup): View {
        // The layout is inflated without a parent, so the list adapter attaches it later.
        @SuppressLint("InflateParams") val layout = LayoutInflater.from(context).inflate(R.layout.rc_item_destruct_text_message, null)
        //提升文本样式
        val holder = ViewHolder()
        // The layout's standard text1 view is the only view this provider writes message text
        // into.
        holder.message = layout.findViewById<TextView>(android.R.id.text1)
        // 设置行间距，第二个参数为行间距倍数（值大于1时，间距 > 默认间距；值小于1时，间距 < 默认间距）
        holder.message.setLineSpacing(0f, 1.1f)
        //设置字体大小
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        // 设置最小高度
        holder.message.setMinHeight(Util.dp2px(40))
        //设置文本可点击
        holder.message.setMovementMethod(LinkMovementMethod.getInstance())
        //隐藏原点是以及阅后即焚的时间
        layout.findViewById<TextView>(R.id.tv_unread).visibility = View.GONE
        layout.findViewById<FrameLayout>(R.id.fl_send_fire).visibility = View.GONE
        layout.findViewById<FrameLayout>(R.id.fl_receiver_fire).visibility = View.GONE
        layout.findViewById<ImageView>(R.id.iv_receiver_fire).visibility = View.GONE
        layout.findViewById<TextView>(R.id.tv_receiver_fire).visibility = View.GONE
        // A safe call is used here, so a layout without this view still inflates and binds.
        layout.findViewById<View>(R.id.rc_messagePriceTv)?.visibility = View.GONE
        // bindView relies on this tag being a ViewHolder; its cast fails for any view not created
        // by this method.
        layout.tag = holder
        return layout
    }

    override fun bindView(v: View, position: Int, content: CommonTextMessage, data: UIMessage) {
        val holder = v.tag as ViewHolder
        val view = holder.message

        // A null realContent means there is no rich content, so the plain content string is shown
        // with the default colors.
        val ct = content.realContent
        if (ct == null) {
            // Sent messages get white text on the right-hand shape, and received ones get dark
            // text on the left-hand shape.
            if (data.messageDirection == Message.MessageDirection.SEND) {
                view.setTextColor(Color.WHITE)
                view.setBackgroundResource(R.drawable.shape_message_border_right)
            } else {
                view.setTextColor(0xFF323333.toInt())
                view.setBackgroundResource(R.drawable.shape_message_border_left)
            }
            view.text = content.content
        } else {
            // Every branch sets both a text color and a background (a shape or a bubble image), so
            // a recycled view does not keep the previous message's styling.
            if (data.messageDirection == Message.MessageDirection.SEND) {
                // With no bubble image URL, the default look is used. With a URL, the text color
                // comes from the bubble's own color field.
                if (ct.selfBubbleUrl9.isNullOrEmpty()) {
                    view.setTextColor(Color.WHITE)
                    view.setBackgroundResource(R.drawable.shape_message_border_right)
                } else {
                    view.setTextColor(Util.parseColor(ct.selfBubbleTextColor ?: ""))
                    BubbleImageLoader.loadBubble(ct.selfBubbleUrl9, view)
                }
            } else {
                if (ct.otherBubbleUrl9.isNullOrEmpty()) {
                    view.setTextColor(0xFF323333.toInt())
                    view.setBackgroundResource(R.drawable.shape_message_border_left)
                } else {
                    view.setTextColor(Util.parseColor(ct.otherBubbleTextColor ?: ""))
                    BubbleImageLoader.loadBubble(ct.otherBubbleUrl9, view)
                }
            }
            // The cached spannable is reused on later binds, so its link color is the one chosen
            // on the first bind.
            if (content.uiContentSpannable != null) view.text = content.uiContentSpannable
            else {
                //根据气泡选择文字颜色
                val linkColor = if (data.messageDirection == Message.MessageDirection.SEND) {
                    if (ct.selfBubbleUrl9.isNullOrEmpty()) "#FFFFFF" else ct.selfBubbleTextColor ?: "#FFFFFF"
                } else {
                    if (ct.otherBubbleUrl9.isNullOrEmpty()) "#323333" else ct.otherBubbleTextColor ?: "#323333"
                }
                val spannable = ContentSpanFactory.buildSpannable(messageContent = ct, textView = view, urlColor = linkColor, defaultSize = Util.dp2px(18))
                content.uiContentSpannable = spannable
                view.text = spannable
            }
        }
    }

    override fun onItemClick(view: View?, position: Int, content: CommonTextMessage?, message: UIMessage?) {
    }

    override fun getContentSummary(message: CommonTextMessage?): Spannable {
        // A null message yields an empty summary. Spans are applied at 0.8 scale to suit the
        // smaller summary text.
        return SpanHelper.applySpans(SpannableString(message?.content ?: ""), Util.appContext(), scale = 0.8f)
    }
}
