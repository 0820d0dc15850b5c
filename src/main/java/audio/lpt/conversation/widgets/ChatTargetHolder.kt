package audio.lpt.conversation.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Holds the member the private chat's title is about ([memberId], -1 before it is known). */
class ChatTargetHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var memberId = -1
        private set

    fun set(memberId: Int) {
        this.memberId = memberId
    }
}
