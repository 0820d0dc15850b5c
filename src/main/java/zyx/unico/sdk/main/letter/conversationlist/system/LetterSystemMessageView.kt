/*
 * Shows a conversation-list row for system messages. bind copies the unread flag, title and
 * release time from a LastMessageBean and stores sourceTag. The debounced click reads sourceTag to
 * open either the bottom-sheet dialog or the full activity.
 */
package zyx.unico.sdk.main.letter.conversationlist.system

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.ItemLetterSystemMessageBinding
import io.rong.imkit.utils.RongDateUtils
import zyx.unico.sdk.bean.LastMessageBean
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class LetterSystemMessageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {
    val binding = ItemLetterSystemMessageBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Set only by bind. Until bind runs it stays null, so a click opens the activity.
     */
    private var sourceTag: String? = null

    init {
        binding.content.debounceClick {
            if (sourceTag == "dialog") {
                SysMsgListDialogFragment().show(ViewUtils.findActivity(this)?.supportFragmentManager)
            } else {
                SysMsgListActivity.start(context)
            }
        }
    }

    fun bind(dbBean: LastMessageBean?, sourceTag: String?) {
        // The dot shows only when isRead is exactly 0. A null bean or any other value hides it.
        binding.rcDot.visibility = if (dbBean?.isRead == 0) View.VISIBLE else View.GONE
        binding.lastMessage.text = dbBean?.msgTitle
        // A null bean or a null releaseTime is formatted as 0L.
        binding.time.text = RongDateUtils.getConversationListFormatDate(dbBean?.releaseTime ?: 0L, binding.time.context)

        this.sourceTag = sourceTag
    }
}
