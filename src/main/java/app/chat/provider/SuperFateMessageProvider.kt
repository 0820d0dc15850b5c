/*
 * Renders a centered chat row with no portrait for SuperFateMessage content, showing the current
 * user's avatar beside the other party's avatar above two lines of fate text. newView inflates the
 * binding and stores a ViewHolder in the root view's tag. bindView reads that tag back on every
 * bind, so it needs views made by newView. bindView also stretches the row to screen width and
 * collapses the time label it finds four ancestors up.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import app.databinding.FateMessageBinding
import zyx.unico.sdk.main.letter.template.SuperFateMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

@ProviderTag(messageContent = SuperFateMessage::class, showProgress = false, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
class SuperFateMessageProvider: IContainerItemProvider.MessageProvider<SuperFateMessage>() {

	override fun newView(context: Context, group: ViewGroup): View {
		val binding = FateMessageBinding.inflate(LayoutInflater.from(context), group, false)
		// The holder kept in the tag lets bindView reuse the binding without looking up the views
		// again.
		binding.root.tag = ViewHolder(binding)
		return binding.root
	}

	override fun bindView(
		view: View?,
		position: Int,
		message: SuperFateMessage?,
		uiMessage: UIMessage?
	) {
		// Throws if view is null or its tag is not a ViewHolder.
		val holder = view?.tag as ViewHolder

		with(ViewUtils) {
			holder.binding.selfAvatar.loadImage(Util.currentUser().profilePicture, options = avatarOptions())
			holder.binding.otherAvatar.loadImage(message?.profilePicture, options = avatarOptions())
		}

		// Uses the fixed default text when the message or its fateDesc is null.
		holder.binding.tvFateDesc.text = message?.fateDesc ?: "今天的你们特别有缘哦~快来聊聊吧"
		// If message is null, the string template writes the literal null.
		holder.binding.tvTodayFate.text = "今日缘分：${message?.todayFate}"

		((view.layoutParams as FrameLayout.LayoutParams).apply {
			// The cast assumes the parent supplies FrameLayout params and throws otherwise.
			// Assigning the params back makes the new width take effect.
			width = Util.screenWidth()
		}).let { view.layoutParams = it }

		// 隐藏该条消息上方的时间标签
		(view.parent?.parent?.parent?.parent as? ViewGroup)?.let { parent ->
			if (parent.childCount > 0) {
				(parent.findViewById<View>(R.id.rc_time))?.let { view ->
					view.alpha = 0f
					((view.layoutParams as RelativeLayout.LayoutParams).apply {
						// Zero height and zero margins, together with alpha 0, hide the label and
						// remove the space it takes up in the layout.
						height = 0
						setMargins(Util.dp2px(0), Util.dp2px(0), Util.dp2px(0), Util.dp2px(0))
					}).let { view.layoutParams = it }
				}
			}
		}
	}

	/**
	 * Returns the same summary whatever the data holds.
	 */
	override fun getContentSummary(data: SuperFateMessage?): Spannable {
		return SpannableString("[今日缘分]")
	}

	override fun onItemClick(
		view: View?,
		position: Int,
		message: SuperFateMessage?,
		uiMessage: UIMessage?
	) {

	}

	inner class ViewHolder(val binding: FateMessageBinding)
}
