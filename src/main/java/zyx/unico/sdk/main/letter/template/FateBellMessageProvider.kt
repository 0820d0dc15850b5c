/*
 * Draws a FateBellMessage with one of two layouts, picked by the current user's gender. newView
 * inflates the matching layout and tags its root with the matching holder. bindView branches on
 * that holder type. One branch shows rich content from zqContent, or the plain content when
 * zqContent is missing. The other branch stretches the item to screen width and shows both users'
 * avatars with a fixed hint. The summary is a coloured tag, followed by the message content only
 * for gender 2.
 */
package zyx.unico.sdk.main.letter.template

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import app.config.ContentSpanFactory
import app.databinding.FateBellBoyItemBinding
import app.databinding.FateBellGirlItemBinding
import app.extensions.appendContent
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

@ProviderTag(messageContent = FateBellMessage::class, showProgress = false, centerInHorizontal = true, showPortrait = false, showSummaryWithName = false)
class FateBellMessageProvider : IContainerItemProvider.MessageProvider<FateBellMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        // The layout depends on the current user's gender
        val binding:ViewBinding = if (Util.currentUser().gender == 1) {
            FateBellBoyItemBinding.inflate(LayoutInflater.from(context), group, false).also { it.root.tag = BoyViewHolder(it) }
        } else {
            FateBellGirlItemBinding.inflate(LayoutInflater.from(context), group, false).also { it.root.tag = GirlViewHolder(it) }
        }
        return binding.root
    }

    override fun bindView(view: View?, position: Int, fateBellMessage: FateBellMessage?, message: UIMessage?) {

        // Branches on the tag's holder type rather than on gender again, so binding always matches
        // the layout that was inflated.
        if (view?.tag is GirlViewHolder) {
            val holder = view.tag as GirlViewHolder
            // Needed so the clickable spans that buildSpannable creates (clickable = true) receive
            // taps.
            holder.binding.content.movementMethod = LinkMovementMethod.getInstance()

            // Parsing is skipped for null or empty zqContent. A null parse result also falls back
            // to the plain content below.
            val info = if (fateBellMessage?.zqContent.isNullOrEmpty()) null else Util.parseBean<PaoDaoInfo>(fateBellMessage?.zqContent, PaoDaoInfo::class.java)

            if (info != null) {
                holder.binding.content.text = ContentSpanFactory.buildSpannable(info, holder.binding.content, defaultSize = Util.dp2px(22), clickable = true)
            }
            else {
                holder.binding.content.text = fateBellMessage?.content
            }
        }
        else {
            val holder = view?.tag as BoyViewHolder
            // The view's layoutParams must be FrameLayout.LayoutParams for this cast to work. The
            // width is then forced to the full screen width.
            view.layoutParams = (view.layoutParams as FrameLayout.LayoutParams).also {
                it.width = Util.screenWidth()
            }
            holder.binding.selfAvatar.loadImage(Util.currentUser().profilePicture, options = ViewUtils.avatarOptions())
            holder.binding.otherAvatar.loadImage(fateBellMessage?.profilePicture, options = ViewUtils.avatarOptions())

            holder.binding.hint.text = "来自缘分匹配，一起聊聊吧"
        }
    }


    override fun getContentSummary(data: FateBellMessage?): Spannable {
        // An empty or null content gives an empty summary, even when zqContent is present.
        if (data?.content.isNullOrEmpty()) return SpannableString("")
        val builder = SpannableBuilder()
        // 0xFFFF5475 is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the
        // same ARGB bits, giving an opaque colour.
        builder.appendSpan("【缘分匹配】", ForegroundColorSpan(0xFFFF5475.toInt()))

        // Only gender 2 sees the message text after the tag
        if (Util.currentUser().gender == 2)
            builder.appendContent(data?.content)

        return SpannableString(builder)
    }

    /**
     * Left empty, so tapping the item does nothing beyond any clickable spans in the content.
     */
    override fun onItemClick(view: View?, position: Int, message: FateBellMessage?, uiMessage: UIMessage?) {
    }

    inner class BoyViewHolder(val binding: FateBellBoyItemBinding)
    inner class GirlViewHolder(val binding: FateBellGirlItemBinding)
}
