/*
 * Shows reminder gift messages as a card centered horizontally, with no portrait, progress
 * indicator or sender name in the summary. The inflated item is a RemindGiftCardLayout that fills
 * itself from the message and is stretched to screen width on every bind, and taps on the item do
 * nothing.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.hiquan.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

import zyx.unico.sdk.main.letter.template.RemindGiftMessage
import zyx.unico.sdk.main.letter.widgets.RemindGiftCardLayout
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = RemindGiftMessage::class, showProgress = false, showSummaryWithName = false, showPortrait = false, centerInHorizontal = true)
class RemindGiftProvider : IContainerItemProvider.MessageProvider<RemindGiftMessage>() {
    /**
     * bindView casts this root to RemindGiftCardLayout and its params to FrameLayout.LayoutParams,
     * so the layout file and its parent container have to match those types.
     */
    override fun newView(context: Context, group: ViewGroup): View = LayoutInflater.from(context).inflate(R.layout.item_remind_gift_card, group, false)

    override fun bindView(view: View, i: Int, message: RemindGiftMessage, uIMessage: UIMessage) {
        (view as RemindGiftCardLayout).set(message)

        (view.layoutParams as FrameLayout.LayoutParams).apply {
            // The params are assigned back to the view so that the new width takes effect on views
            // that were already laid out.
            width = Util.screenWidth()
            view.layoutParams = this
        }
    }

    /**
     * The summary is always an empty string.
     */
    override fun getContentSummary(data: RemindGiftMessage): Spannable? = SpannableString("")

    override fun onItemClick(view: View, i: Int, message: RemindGiftMessage, uIMessage: UIMessage) = Unit
}
