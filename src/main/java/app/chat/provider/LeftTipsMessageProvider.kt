/*
 * Renders mini-game tip messages aligned to the left without a portrait. The body is either rich
 * content parsed from a JSON-like field or the plain content string. bindView reads the binding
 * back from the root's tag, then toggles the result characters and sets the content width
 * according to gameType. Like the coupon provider, it hides the row's timestamp by zeroing its
 * alpha, height and margins.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.config.ContentSpanFactory
import app.databinding.LeftTipsBinding
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.main.letter.template.LeftTipsMessage
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = LeftTipsMessage::class, showProgress = false, showPortrait = false, centerInHorizontal = false, showSummaryWithName = false)
class LeftTipsMessageProvider: IContainerItemProvider.MessageProvider<LeftTipsMessage>() {
    /**
     * Computed once per provider instance and used as the fixed content width for game types 1 and
     * 2.
     */
    val contentWidth = Util.dp2px(223)
    inner class ViewHolder(val binding: LeftTipsBinding) {}
    override fun newView(context: Context, group: ViewGroup): View {
        val binding = LeftTipsBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = ViewHolder(binding)
        return binding.root
    }

    override fun bindView(v: View?, position: Int, content: LeftTipsMessage, message: UIMessage?) {
        val holder = v!!.tag as ViewHolder
        // An empty or null zqContent skips parsing. If parsing returns null, the plain content is
        // shown instead.
        val paoDaoInfo = if (content.zqContent.isNullOrEmpty()) {
            null
        } else Util.parseBean(content.zqContent,PaoDaoInfo::class.java)
        if (paoDaoInfo!=null){
            // The link movement method is set only for parsed content, since that is where
            // clickable spans are built.
            holder.binding.contentText.movementMethod = LinkMovementMethod.getInstance()
            holder.binding.contentText.setText(ContentSpanFactory.buildSpannable(messageContent = paoDaoInfo, textView = holder.binding.contentText, defaultSize = Util.dp2px(24)))
        } else {
            holder.binding.contentText.setText(content.content)
        }
        // gameType 为 4 时显示两个结果字符
        holder.binding.iconBackground.visibility = if (content.gameType == 4) View.VISIBLE else View.GONE
        holder.binding.oneText.visibility = if (content.gameType == 4) View.VISIBLE else View.GONE
        holder.binding.twoText.visibility = if (content.gameType == 4) View.VISIBLE else View.GONE
        if (content.gameType == 4) {
            // Only the first two characters of gameResult are shown. For example, "ab" gives "a"
            // and "b", while "a" gives "a" and an empty second text. An empty or null result
            // leaves both texts as they were.
            val result = content.gameResult?.toCharArray()?.toList() ?: emptyList()
            if (result.isNotEmpty()) {
                holder.binding.oneText.text = result[0].toString()
                holder.binding.twoText.text = result.getOrNull(1)?.toString() ?: ""
            }
        }
        val contentLayoutParams = holder.binding.contentLayout.layoutParams
        // Game types 1 and 2 get the fixed 223dp width, and every other type wraps its content.
        contentLayoutParams.width = if (content.gameType == 1 || content.gameType == 2) contentWidth else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.binding.contentLayout.layoutParams = contentLayoutParams
        // As in the coupon provider, the timestamp four levels up is collapsed rather than
        // removed.
        val parent = v.parent?.parent?.parent?.parent as? ViewGroup//隐藏时间
        if (parent != null && parent.childCount > 0) {
            parent.findViewById<View>(R.id.rc_time)?.apply {
                alpha = 0f
                val layoutParams = layoutParams as RelativeLayout.LayoutParams
                layoutParams.height = 0
                layoutParams.setMargins(Util.dp2px(0), Util.dp2px(0), Util.dp2px(0), Util.dp2px(0))
                setLayoutParams(layoutParams)
            }
        }
    }

    override fun onItemClick(v: View?, position: Int, content: LeftTipsMessage?, message: UIMessage?) { }

    override fun getContentSummary(message: LeftTipsMessage): Spannable {
        // A fixed label is used, so the conversation list never shows game details.
        return SpannableString("[小游戏]")
    }
}
