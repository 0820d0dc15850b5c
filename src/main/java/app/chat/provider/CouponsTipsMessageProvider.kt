/*
 * Renders coupon tip messages as a centered, full-width card with no portrait, plus a button that
 * opens a one-on-one page. newView inflates the view binding and stores it in a ViewHolder on the
 * root's tag. bindView then fills the text, stretches the row, hides the row's timestamp and wires
 * the button. The conversation summary is always a fixed bracketed label.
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
import app.databinding.CouponsTipsBinding
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.main.letter.template.CouponsTipsMessage
import zyx.unico.sdk.main.t1v1.T1v1Activity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

@ProviderTag(messageContent = CouponsTipsMessage::class, showProgress = false, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
class CouponsTipsMessageProvider: IContainerItemProvider.MessageProvider<CouponsTipsMessage>() {
    inner class ViewHolder(val binding: CouponsTipsBinding) {}
    override fun newView(context: Context, group: ViewGroup): View {
        val binding = CouponsTipsBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = ViewHolder(binding)
        return binding.root
    }

    /**
     * The v!! assertion means a null view fails at once. A null content leaves the text null,
     * which shows as empty.
     */
    override fun bindView(v: View?, position: Int, content: CouponsTipsMessage?, message: UIMessage?) {
        val holder = v!!.tag as ViewHolder
        holder.binding.contentText.text = content?.content
        // The cast requires the row's parent to use FrameLayout params. The width is forced to the
        // full screen width so the centered card spans the row.
        val layoutParams = v.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = Util.screenWidth()
        v.layoutParams = layoutParams
        // The timestamp lives four levels up in the item hierarchy. Setting its alpha, height and
        // margins to zero hides it without leaving empty space.
        val parent = v.parent?.parent?.parent?.parent as? ViewGroup//隐藏时间
        if (parent != null && parent.childCount > 0) {
            parent.findViewById<View>(R.id.rc_time)?.apply {
                alpha = 0f
                val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                layoutParams.height = 0
                layoutParams.setMargins(Util.dp2px(0), Util.dp2px(0), Util.dp2px(0), Util.dp2px(0))
                setLayoutParams(layoutParams)
            }
        }
        // 点击按钮进入 1v1 页面
        ViewUtils.run {
            // Clicks are debounced. The conversation target id becomes the user id, falling back
            // to 0 when the message or its target id is missing.
            holder.binding.CouponsButton.debounceClick {
                val activity = ViewUtils.findActivity(v)
                val id = message?.message?.targetId?.toInt() ?: 0
                T1v1Activity.start(activity, id, 2, 0)
            }
        }
    }

    override fun onItemClick(v: View?, position: Int, content: CouponsTipsMessage?, message: UIMessage?) { }

    override fun getContentSummary(message: CouponsTipsMessage?): Spannable {
        return SpannableString("[提示消息]")
    }
}
