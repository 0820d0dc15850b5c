package zyx.unico.sdk.main.letter.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.main.letter.template.Remind1v1Message

/** The centred card reminding of a 1v1 call (root of item_remind_1v1_card): the message's title and text, or the usual ones. */
class Remind1v1CardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun set(message: Remind1v1Message) {
        findViewById<TextView>(R.id.remindTitle).text = message.title.takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.remind_1v1_title)
        findViewById<TextView>(R.id.remindContent).text = message.content.takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.remind_1v1_content)
    }
}
