/*
 * Shows one join notice in the live chat list as an avatar and a width-limited line of text built
 * by the message itself. bind stores the message on the row's tag, and the click handler set up
 * once in init reads it back from there, so a recycled row acts on the message it currently shows.
 * The shown dialog goes to the current activity only when that activity is a FragmentActivity.
 */
package live.chat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.core.AppContext
import live.databinding.JoinMessageBinding
import app.room.RoomState
import zyx.unico.sdk.main.live.message.LiveMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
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
        // Caps the text width at the screen width minus 120dp; for example, a 1080px screen at
        // density 3 gives 1080 - 360 = 720px.
        val maxTextWidth = Util.screenWidth() - Util.dp2px(120)
        binding.textC.maxWidth = maxTextWidth

        // Tapping a join message opens the gift dialog or the user card for the sender
        itemView.debounceClick {
            val sender = (itemView.tag as LiveMessage?)?.sender ?: return@debounceClick
            val memberId = sender.memberId
            // A missing tag, a missing sender or a room id that doesn't parse as an Int (such as
            // "abc") ends the click without a dialog.
            val roomId = (itemView.tag as LiveMessage?)?.roomId?.toIntOrNull() ?: return@debounceClick
            if (RoomState.isSingleGiftEnabled(memberId)) {
                TpRoomGiftToSingleDialog.newInstance(roomId, memberId).show((AppContext.get().currentActivity() as? FragmentActivity)?.supportFragmentManager)
            }
            else {
                TpRoomUserCardDialog.newInstance(roomId, memberId).show((AppContext.get().currentActivity() as? FragmentActivity)?.supportFragmentManager)
            }
        }
    }

    fun bind(data: LiveMessage) {
        // The click handler in init reads this tag, so it must be set before the row can be
        // tapped.
        itemView.tag = data
        val context = binding.textC.context
        val text = data.getNotificationText(context, binding.textC)
        binding.textC.text = text
        val sender = data.sender
        Util.log("TpChatJoinViewHolder data.sender?.avatar ${sender?.avatar}.  text ${text.toString()}")
        binding.avatar.loadImage(sender?.avatar, Util.dp2px(18), options = ViewUtils.avatarOptions())
    }
}
