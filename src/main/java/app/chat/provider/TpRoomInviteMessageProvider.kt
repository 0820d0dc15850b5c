/*
 * Shows an invitation card for TpRoomInviteMessage content with a title, the room name and a
 * rounded room image, and opens TpRoomActivity for that room. newView inflates the layout and
 * caches its views in a ViewHolder on the view's tag. bindView reads that tag, fills the views and
 * picks a left or right bubble background by message direction. A tap on the card, on the enter
 * text or through onItemClick calls TpRoomActivity.start with the same room number and id.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import audio.lpt.room.TpRoomActivity
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import zyx.unico.sdk.main.letter.template.TpRoomInviteMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

@ProviderTag(messageContent = TpRoomInviteMessage::class,
	showSummaryWithName = true)
class TpRoomInviteMessageProvider : IContainerItemProvider.MessageProvider<TpRoomInviteMessage>() {

	/**
	 * Every field is set once in newView, and reading any of them before that throws because they
	 * are lateinit.
	 */
	class ViewHolder {
		lateinit var tvTitle: TextView
		lateinit var tvContent: TextView
		lateinit var tvImage: ImageView
		lateinit var itemView: View
		lateinit var containerView: View
		lateinit var enterText: TextView
	}

	override fun newView(context: Context, group: ViewGroup): View {
		// With a null root, the layout params declared on the layout's root element are not
		// applied to the inflated view.
		val view = LayoutInflater.from(context).inflate(R.layout.item_tp_room_invite_msg, null)
		ViewHolder().apply {
			this.tvTitle = view.findViewById(R.id.title)
			this.tvContent = view.findViewById(R.id.content)
			this.tvImage = view.findViewById<ImageView>(R.id.image)
			this.itemView = view.findViewById(R.id.item)
			this.containerView = view.findViewById(R.id.containerView)
			this.enterText = view.findViewById(R.id.enterText)
		}.also { view.tag = it }
		return view
	}

	override fun bindView(view: View, position: Int, msg: TpRoomInviteMessage, uiMessage: UIMessage) {
		// Throws unless the view came from newView, because the cast needs a ViewHolder in the
		// tag.
		val holder = view.tag as ViewHolder

		holder.tvTitle.text = msg.inviteContent
		holder.tvContent.text = msg.voiceRoomName

		with(ViewUtils) {

			// The image gets corners rounded by 8dp with a zero margin.
			holder.tvImage.loadImage(
				msg.voiceRoomImage,
				Util.dp2px(57),
				transformation = RoundedCornersTransformation(Util.dp2px(8), 0)
			)

			// toIntOrNull turns a missing or non-numeric room number or id into null before it is
			// passed to start.
			holder.itemView.debounceClick(
				{
					TpRoomActivity.start(
						findActivity(it),
						msg.voiceRoomNo?.toIntOrNull(),
						msg.voiceRoomId?.toIntOrNull(),
					)
				}
			)

			// Repeats the card's launch for the enter text.
			holder.enterText.debounceClick(
				{
					TpRoomActivity.start(
						findActivity(it),
						msg.voiceRoomNo?.toIntOrNull(),
						msg.voiceRoomId?.toIntOrNull(),
					)
				}
			)
		}

		// Sent messages get the right-side bubble background and received ones the left-side one.
		// Both branches set it, so a reused view never keeps a stale background.
		if (uiMessage.messageDirection == Message.MessageDirection.SEND) {
			holder.containerView.setBackgroundResource(R.drawable.shape_message_border_right_white)
		} else {
			holder.containerView.setBackgroundResource(R.drawable.shape_message_border_left)
		}
	}

	/**
	 * A fixed summary that ignores data.
	 */
	override fun getContentSummary(data: TpRoomInviteMessage): Spannable {
		return SpannableString("[进房邀请]")
	}

	override fun onItemClick(
		view: View?,
		position: Int,
		data: TpRoomInviteMessage?,
		message: UIMessage?
	) {
		// Either a null data or a null view makes the click do nothing.
		if (data == null) { return }
		if (view == null) { return }
		with(ViewUtils) {
			TpRoomActivity.start(
				findActivity(view),
				data.voiceRoomNo?.toIntOrNull(),
				data.voiceRoomId?.toIntOrNull(),
			)
		}
	}
}
