/*
 * Shows the recharge-tip chat message as a centered card with no portrait, and its button opens
 * quick recharge. newView inflates the binding and stores a holder in the root view's tag, which
 * bindView reads back to attach the button handler.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.Analytics
import app.databinding.ChargeTipsBinding
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.main.letter.template.ChargeTipsMessage
import zyx.unico.sdk.main.wallet.QuickRechargeActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

/**
 * 充值提醒
 */
@ProviderTag(
    messageContent = ChargeTipsMessage::class,
    showPortrait = false, centerInHorizontal = true, showProgress = false, showSummaryWithName = false
)
class ChargeTipsProvider : IContainerItemProvider.MessageProvider<ChargeTipsMessage>() {
    inner class ChargeTipsViewHolder(val binding: ChargeTipsBinding)

    override fun newView(context: Context, group: ViewGroup): View {
        val binding = ChargeTipsBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = ChargeTipsViewHolder(binding)
        return binding.root
    }

    override fun bindView(v: View?, position: Int, content: ChargeTipsMessage?, message: UIMessage?) {
        val holder = v?.tag as ChargeTipsViewHolder
        with(ViewUtils) {
            // Each click records an analytics event tagged with the current user's id, then starts
            // quick recharge with a source key for this chat tip.
            holder.binding.chargeButton.debounceClick {
                Analytics.track("chargeTipsMessageClick", hashMapOf("id" to Util.currentUser().id.toString()))
                QuickRechargeActivity.start("chatTopUpTipMessage")
            }
        }
    }

    /**
     * The summary ignores data, so every message of this type shows the same preview text in the
     * conversation list.
     */
    override fun getContentSummary(data: ChargeTipsMessage?): Spannable {
        return SpannableString("首充抽奖，100%中奖，最高3倍返利！")
    }

    override fun onItemClick(v: View?, position: Int, data: ChargeTipsMessage?, message: UIMessage?) {
    }
}
