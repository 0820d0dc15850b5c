/*
 * Shows SHTipMessage content as a centred tip row with two avatars, a text and an optional
 * background image. newView inflates item_sh_tip_message, looks up the four views once into an
 * SHTipViewHolder kept in the view's tag, and bindView reads that holder to fill them. Taps do
 * nothing, and the list summary is the message text, with a fixed label used when that text is
 * null.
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

import com.hiquan.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

import app.config.BubbleImageLoader
import zyx.unico.sdk.main.letter.template.SHTipMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

@ProviderTag(
    messageContent = SHTipMessage::class,
    showPortrait = false,
    centerInHorizontal = true,
    showSummaryWithName = false,
    showProgress = false
)
class SHTipMessageProvider : IContainerItemProvider.MessageProvider<SHTipMessage>() {

    /**
     * The lateinit fields are set only in newView; reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    inner class SHTipViewHolder {
        lateinit var leftAvatar: ImageView
        lateinit var rightAvatar: ImageView
        lateinit var bg: ImageView
        lateinit var text1: TextView
    }

    override fun onItemClick(
        view: View,
        position: Int,
        content: SHTipMessage,
        uiMessage: UIMessage
    ) {

    }

    override fun newView(context: Context, group: ViewGroup): View {
        // With a null parent, layout parameters declared on the layout's root are not applied at
        // inflation.
        val view = LayoutInflater.from(context).inflate(R.layout.item_sh_tip_message, null)
        val viewHolder = SHTipViewHolder()
        viewHolder.rightAvatar = view.findViewById(R.id.rightAvatar)
        viewHolder.leftAvatar = view.findViewById(R.id.leftAvatar)
        viewHolder.bg = view.findViewById(R.id.bg)
        viewHolder.text1 = view.findViewById(R.id.text1)
        view.tag = viewHolder
        return view
    }

    override fun bindView(
        view: View,
        position: Int,
        content: SHTipMessage,
        uiMessage: UIMessage
    ) {
        val viewHolder = view.tag as SHTipViewHolder
        // Both avatars load at 37dp with the same avatar options: the left one from
        // profilePicture, the right one from otherProfilePicture.
        viewHolder.leftAvatar.loadImage(content.profilePicture, Util.dp2px(37), options = ViewUtils.avatarOptions())
        viewHolder.rightAvatar.loadImage(
            content.otherProfilePicture,
            Util.dp2px(37),
            options = ViewUtils.avatarOptions()
        )
        viewHolder.text1.text = content.contentText
        // A null or empty URL clears bg, so a reused row shows no earlier message's background.
        if (!content.backgroundUrl.isNullOrEmpty()) {
            BubbleImageLoader.load(content.backgroundUrl, viewHolder.bg)
        } else viewHolder.bg.loadImage(null)
    }

    /**
     * Only a null contentText falls back to the fixed label; an empty string is kept as it is.
     */
    override fun getContentSummary(data: SHTipMessage): Spannable {
        return SpannableString(data.contentText ?: "[守护]")
    }
}
