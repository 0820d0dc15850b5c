/*
 * Shows a fixed conversation-list entry for the "心动女生" feature. It fills the shared system-message
 * item layout with constant text and icon and hides the unread dot and official flag. A debounced
 * tap opens BeautyGirlActivity.
 */
package zyx.unico.sdk.main.letter.conversationlist.system

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.ItemLetterSystemMessageBinding
import com.hiquan.R
import io.rong.imkit.utils.RongDateUtils
import zyx.unico.sdk.main.home.beautygirl.BeautyGirlActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class LetterQuickMatchMessageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {
    val binding = ItemLetterSystemMessageBinding.inflate(LayoutInflater.from(context), this)

    init {

        binding.content.debounceClick {
            BeautyGirlActivity.start(context)
        }
        // Calling this in init means the row is fully filled without any outside bind call.
        bindFateGirl()
    }

    fun bindFateGirl() {
        binding.rcDot.visibility = View.GONE
        binding.lastMessage.text = "邂逅心仪的她"
        binding.nickname.text = "心动女生"
        binding.officalFlag.visibility = View.GONE
        binding.avatar.setImageResource(R.mipmap.msg_fate_girl_enter)
        // The time comes from the stored string "beautyGirlOpenTs". If it is missing or not
        // numeric, it falls back to the current time, so the row shows "now".
        val ts = Util.getString("beautyGirlOpenTs")?.toLongOrNull() ?: System.currentTimeMillis()
        binding.time.text = RongDateUtils.getConversationListFormatDate(ts, binding.time.context)
    }
}
