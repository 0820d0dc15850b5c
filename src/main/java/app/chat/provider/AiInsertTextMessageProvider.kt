/*
 * Shows each AiInsertTextMessage as a styled text bubble next to an InputChunkView, and starts
 * that chunk view every time the item is bound. newView inflates the layout, sets up the text view
 * once and stores a ViewHolder in the view's tag. bindView reads that holder back, so it only
 * works on views created by newView. The bubble's side and text colour depend on message
 * direction. The conversation summary is a fixed string, whatever the content.
 */
package app.chat.provider

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import zyx.unico.sdk.main.letter.template.AiInsertTextMessage
import zyx.unico.sdk.main.letter.widgets.InputChunkView
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = AiInsertTextMessage::class, showReadState = true, showSummaryWithName = true)
class AiInsertTextMessageProvider : IContainerItemProvider.MessageProvider<AiInsertTextMessage>() {

    /**
     * Caches the looked-up child views in the item's tag, so bindView does not search the
     * hierarchy on every bind.
     */
    class ViewHolder {

        lateinit var message: TextView

        lateinit var inputChunkView: InputChunkView
    }

    override fun newView(context: Context, group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.ai_insert_viewholder, null)
        val holder = ViewHolder()
        holder.message = view.findViewById<TextView>(android.R.id.text1)

        holder.inputChunkView = view.findViewById<InputChunkView>(R.id.inputChunkView)

        // Line spacing, text size, minimum height and link handling are set only here; recycled
        // views keep them because bindView never resets them.
        holder.message.setLineSpacing(0f, 1.1f)
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

        // A 40dp minimum height, converted to pixels through Util.dp2px.
        holder.message.minHeight = Util.dp2px(40)

        // Without a movement method, ClickableSpans in the text would not react to taps.
        holder.message.movementMethod = LinkMovementMethod.getInstance()
        view.tag = holder
        return view
    }

    override fun bindView(
        view: View,
        position: Int,
        content: AiInsertTextMessage,
        data: UIMessage
    ) {

        // This cast depends on newView having put a ViewHolder in the tag.
        val holder = view.tag as ViewHolder
        val messageTextView = holder.message

        // Both branches set the colour and the background, so a recycled view that last showed the
        // other direction is fully restyled.
        if (data.messageDirection == Message.MessageDirection.SEND) {
            messageTextView.setTextColor(Color.WHITE)
            messageTextView.setBackgroundResource(R.drawable.shape_message_border_right)
        } else {
            messageTextView.setTextColor(-0x333334) // #CCCCCC
            messageTextView.setBackgroundResource(R.drawable.shape_message_border_left)
        }

        // Runs on every bind, including a rebind of the same item.
        holder.inputChunkView.start()
    }

    /**
     * Does nothing, so tapping this item has no effect.
     */
    override fun onItemClick(view: View?, position: Int, content: AiInsertTextMessage?, message: UIMessage?) { }

    /**
     * Returns the same text for any content, null included.
     */
    override fun getContentSummary(data: AiInsertTextMessage?): Spannable {
        return SpannableString("[对方正在输入中...]")
    }
}
