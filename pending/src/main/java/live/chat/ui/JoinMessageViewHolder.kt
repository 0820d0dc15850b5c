package live.chat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.app.AppContext
import live.databinding.JoinMessageBinding
import live.room.RoomState
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import audio.lpt.room.dialogs.TpRoomGiftToSingleDialog
import audio.lpt.room.dialogs.TpRoomUserCardDialog

class JoinMessageViewHolder(
    val parentView: ViewGroup,
    val callback: (String, Any?) -> Unit,
    val binding: JoinMessageBinding = JoinMessageBinding.inflate(
        LayoutInflater.from(parentView.context),
        parentView,
        false
    )
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // Text width is capped at the screen width minus 120dp. On a 1080px screen where 120dp is
        // 360px, the cap is 720px.
        val maxTextWidth = Util.screenWidth - Util.dpToPx(120)
        binding.textC.maxWidth = maxTextWidth

        // Tapping a join message opens the gift dialog or the user card for the sender
        ViewUtils.click(itemView) {
            // The message is read from the tag at tap time, so a recycled holder acts on its
            // latest bound message. Before any bind, or with no sender, the tap does nothing.
            val sender = (itemView.tag as LiveMessage?)?.sender ?: return@click
            val memberId = sender.memberId
            // A roomId that is missing or not numeric also ignores the tap.
            val roomId = (itemView.tag as LiveMessage?)?.roomId?.toIntOrNull() ?: return@click
            if (RoomState.isSingleGiftEnabled(memberId)) {
                TpRoomGiftToSingleDialog.newInstance(roomId, memberId).show(AppContext.get().currentActivity()?.supportFragmentManager)
            }
            else {
                TpRoomUserCardDialog.newInstance(roomId, memberId).show(AppContext.get().currentActivity()?.supportFragmentManager)
            }
        }
    }

    fun bind(data: LiveMessage) {
        // The click handler set up in init reads this tag.
        itemView.tag = data
        val context = binding.textC.context
        val text = data.getNotificationText(context, binding.textC)
        binding.textC.text = text
        val sender = data.sender
        Util.log("TpChatJoinViewHolder data.sender?.avatar ${sender?.avatar}.  text ${text.toString()}")
        // When the sender or avatar is null, the default placeholder is shown.
        ViewUtils.loadImage(binding.avatar, sender?.avatar, Util.dpToPx(18), defaultPlaceholder = ViewUtils.defaultPlaceholder())
    }
}
