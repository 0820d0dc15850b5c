/*
 * Binds a live message into a chat row: the message's own notification text, plus the icon when it
 * is a gift message. A tap passes the bound message to the callback under the key
 * adapter_item_clicked.
 */
package live.chat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.databinding.GiftMessageBinding
import live.livemsg.GiftMessage
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** A gift's row in the room's chat: the notice and the gift's picture; a tap hands the message on. */
class GiftMessageViewHolder(
    val parentView: ViewGroup,
    val callback: (String, Any?) -> Unit,
    val binding: GiftMessageBinding = GiftMessageBinding.inflate(LayoutInflater.from(parentView.context), parentView, false)
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.textC.maxWidth = Util.screenWidth() - Util.dp2px(120)
        // The tag is read at tap time, so after the holder is recycled the callback gets the
        // message that bind set last.
        itemView.debounceClick { callback.invoke("adapter_item_clicked", itemView.tag) }
    }

    fun bind(data: LiveMessage) {
        itemView.tag = data
        binding.textC.text = data.getNotificationText(binding.textC.context, binding.textC)
        // A message that is not a gift, or a gift without an icon, passes null.
        binding.giftIcon.loadImage((data as? GiftMessage)?.giftInfo?.giftIcon, Util.dp2px(24))
    }
}
