/*
 * Renders centred notice rows about a member's posts in the chat list and routes taps to an
 * editing or profile screen. tipsType drives every choice: the text shown, the play and mask
 * overlays, whether the picture is loaded resized, and which screen a tap opens. Each tap is also
 * sent to analytics with the current user's id and the tipsType.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.ImageManager
import app.config.Analytics
import app.config.TimeFormat
import app.databinding.DynamicTipsMessageBinding
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.main.letter.template.DynamicTipsMessage
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.personal.profile.userinfo.album.NewAlbumEditActivity
import zyx.unico.sdk.main.personal.profile.userinfo.video.EditVideoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

@ProviderTag(messageContent = DynamicTipsMessage::class, showPortrait = false, showProgress = false, showSummaryWithName = false, centerInHorizontal = true)
class DynamicTipsProvider : IContainerItemProvider.MessageProvider<DynamicTipsMessage>() {
    override fun getContentSummary(data: DynamicTipsMessage?): Spannable {
        // Falls back to blank text when the message or its title is null.
        return SpannableString(data?.title ?: "")
    }

    /**
     * Edge length in pixels of the resized picture, used for both width and height.
     */
    private val picSize = Util.dp2px(43)

    override fun newView(context: Context, group: ViewGroup): View {
        val binding: DynamicTipsMessageBinding = DynamicTipsMessageBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = DynamicTipsViewHolder(binding)
        return binding.root
    }

    override fun bindView(view: View?, position: Int, content: DynamicTipsMessage?, uiMessage: UIMessage?) {
        val holder = view?.tag as DynamicTipsViewHolder
        content?.let {

            // Type 0 shows the post's own text, and every other type shows the title.
            if (content.tipsType == 0) {
                holder.binding.contentTv.text = it.dynamicContent
            } else {
                holder.binding.contentTv.text = it.title
            }

            // createTime is shown to the second in a fixed pattern.
            holder.binding.timeTv.text = TimeFormat.format(it.createTime, "yyyy-MM-dd HH:mm:ss")

            // Both overlays use the same test, so the play icon and the mask always appear
            // together, for types 2 and 4 only.
            holder.binding.picIvPlay.visibility = if (it.tipsType == 2 || it.tipsType == 4) View.VISIBLE else View.GONE
            holder.binding.picIvMask.visibility = if (it.tipsType == 2 || it.tipsType == 4) View.VISIBLE else View.GONE

            // Types 3 and 4 load a resized variant of the picture
            if (it.tipsType == 3 || it.tipsType == 4) {
                // Asks the URL formatter for a picSize square variant, while the other types load
                // dynamicPic unchanged.
                val url = ImageManager.urlFormatter().resize(it.dynamicPic, picSize, picSize, 32, ImageManager.Builder.ImageScaleMode.BASED_ON_WIDTH_HEIGHT)
                holder.binding.picIv.loadImage(url)
            } else {
                holder.binding.picIv.loadImage(it.dynamicPic)
            }

        }
    }

    override fun onItemClick(view: View?, position: Int, content: DynamicTipsMessage?, uiMessage: UIMessage?) {
        HashMap<String, String>().let {
            it["id"] = Util.currentUser().id.toString()
            // With null content this records the text "null".
            it["tipsType"] = content?.tipsType.toString()
            Analytics.track("dynamicTipsMessageClick", it)
        }

        // Types 1 and 3 open the album editor and types 2 and 4 the video editor for memberId. Any
        // other value, including type 0 and null content, opens the member's profile with
        // dynamicId, or 0 when it is absent.
        if (content?.tipsType == 1 || content?.tipsType == 3) {
            view?.context?.let {
                NewAlbumEditActivity.start(it, content.memberId, "")
            }
        } else if (content?.tipsType == 2 || content?.tipsType == 4) {
            view?.context?.let {
                EditVideoActivity.launch(it, content.memberId, false)
            }
        } else {
            UserInfoActivity.start(view?.context, content?.memberId, "DynamicTipsMessage", 0, R.string.user_dynamic, content?.dynamicId ?: 0)
        }
    }



    /**
     * Holds only the binding, which bindView reads back from the row's tag.
     */
    inner class DynamicTipsViewHolder (val binding: DynamicTipsMessageBinding)
}
