/*
 * Shows one text-style chat row whose content comes from the message's own notification text.
 * Instead of acting itself, a click hands the message stored on the row's tag to the adapter
 * callback under "adapter_item_clicked".
 */
package live.chat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.databinding.TextMessageBinding
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class TextMessageViewHolder(
    val parentView: ViewGroup,
    val callback: (String, Any?) -> Unit,
    val binding: TextMessageBinding = TextMessageBinding.inflate(
        LayoutInflater.from(parentView.context),
        parentView,
        false
    )
) : RecyclerView.ViewHolder(binding.root) {

    init {
        val maxTextWidth = Util.screenWidth() - Util.dp2px(120)
        binding.textC.maxWidth = maxTextWidth
        itemView.debounceClick {
            // The tag is set in bind, and before any bind it is null, so null is what gets passed
            // on.
            callback.invoke("adapter_item_clicked", itemView.tag)
        }
    }

    fun bind(data: LiveMessage) {
        itemView.tag = data
        val context = binding.textC.context
        val message = data.getNotificationText(context, binding.textC)
        binding.textC.text = message
    }
}
