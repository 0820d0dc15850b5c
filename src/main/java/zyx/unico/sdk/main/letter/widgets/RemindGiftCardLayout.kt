package zyx.unico.sdk.main.letter.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.main.letter.template.RemindGiftMessage

/** The centred card reminding of a gift (root of item_remind_gift_card): the message's title and text, or the usual ones. */
class RemindGiftCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun set(message: RemindGiftMessage) {
        findViewById<TextView>(R.id.remindTitle).text = message.title.takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.remind_gift_title)
        findViewById<TextView>(R.id.remindContent).text = message.content.takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.remind_gift_content)
    }
}
