package zyx.unico.sdk.main.letter.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The panel under a chat's input (more functions, emoji…), shown or collapsed. */
class ConversationPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setPanelVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }
}
