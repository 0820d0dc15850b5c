/*
 * Draws a 1v1 reminder as a centred card that spans the full screen width, with no portrait and an
 * empty list summary. The message is passed straight to the card layout's own set method.
 */
package app.chat.provider

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.main.letter.template.Remind1v1Message
import zyx.unico.sdk.main.letter.widgets.Remind1v1CardLayout
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = Remind1v1Message::class, showSummaryWithName = false, showPortrait = false, showProgress = false, centerInHorizontal = true)
class Remind1v1CardProvider : IContainerItemProvider.MessageProvider<Remind1v1Message>() {
    override fun newView(context: Context, group: ViewGroup): View = LayoutInflater.from(context).inflate(R.layout.item_remind_1v1_card, group, false)

    override fun bindView(v: View, position: Int, data: Remind1v1Message, message: UIMessage) {
        // The inflated root must be a Remind1v1CardLayout, or this cast throws.
        v as Remind1v1CardLayout
        v.set(data)

        // Inflating with the parent group but without attaching it gives layout params of the
        // group's type, which must be FrameLayout for this cast to succeed.
        val layoutParams = v.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = Util.screenWidth()
        v.layoutParams = layoutParams
    }

    /**
     * An empty summary keeps these cards out of the conversation preview text.
     */
    override fun getContentSummary(data: Remind1v1Message) = SpannableString("")
    override fun onItemClick(view: View, position: Int, data: Remind1v1Message, message: UIMessage) {}
}
