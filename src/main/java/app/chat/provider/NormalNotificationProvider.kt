/*
 * Draws centred system notification messages as a single text line, without portrait or progress
 * indicator. bindView prefers the message's rich content and builds a spannable for it through
 * ContentSpanFactory only once, caching it on the message. Without rich content it falls back to
 * plain text. It then hides every sibling of the centre container in the list item. newView
 * enables link taps and dark-mode colours, and getContentSummary chooses between the description
 * and the content.
 */
package app.chat.provider

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.ContentSpanFactory
import app.text.SpannableBuilder
import app.base.ThemeSettings
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.main.letter.template.NormalNotificationMessage
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = NormalNotificationMessage::class, showSummaryWithName = false, showPortrait = false, showProgress = false, centerInHorizontal = true)
class NormalNotificationProvider : IContainerItemProvider.MessageProvider<NormalNotificationMessage>() {
    override fun bindView(v: View, position: Int, data: NormalNotificationMessage, message: UIMessage) {
        val holder = v.tag as NotificationViewHolder

        // The view is hidden first so a recycled view with no text to show stays hidden.
        holder.rcMsg.visibility = View.GONE

        var handledContentSpan = false

        val realContent = data.realContent
        if (realContent != null) {
            holder.rcMsg.visibility = View.VISIBLE
            // The spannable is cached on the message, so later binds and scrolling reuse it
            // instead of rebuilding it.
            val spannable = data.uiContentSpannable ?: run {
                val str = ContentSpanFactory.buildSpannable(realContent, holder.rcMsg, "#F1F2F4", Util.dp2px(20), true)
                data.uiContentSpannable = str
                str
            }
            holder.rcMsg.text = spannable
            handledContentSpan = true
        }

        if (!handledContentSpan) {
            // With no rich content, an empty or null content keeps the view hidden.
            holder.rcMsg.visibility = if (data.content.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.rcMsg.text = data.content
        }

        // only the centred container of the list item stays visible
        val relativeLayout = (holder.rcMsg.parent?.parent?.parent?.parent as RelativeLayout)
        for (i in 0 until relativeLayout.childCount) {
            val childAt = relativeLayout.getChildAt(i)
            childAt.visibility = if (childAt.id == R.id.lay_center_layout) View.VISIBLE else View.GONE
        }
    }

    /**
     * When both fields are set, the summary shows the coloured description rather than the
     * content, and an empty content gives an empty summary even if a description exists.
     */
    override fun getContentSummary(data: NormalNotificationMessage) = when {
        data.content.isNullOrEmpty() -> SpannableString("")
        data.desc.isNullOrEmpty() -> SpannableString(data.content)
        else -> SpannableString(SpannableBuilder().appendSpan(data.desc ?: "", ForegroundColorSpan(0xFFFF5475.toInt())))
    }

    override fun newView(context: Context, group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification_message, null)
        val notificationViewHolder = NotificationViewHolder()
        notificationViewHolder.rcMsg = view.findViewById(R.id.rc_msg)
        // LinkMovementMethod is what makes clickable spans in the built content respond to taps.
        notificationViewHolder.rcMsg.movementMethod = LinkMovementMethod.getInstance()
        // Dark-mode colours are applied only when the view is created, not on each bind.
        if (ThemeSettings.isDarkMode()) {
            notificationViewHolder.rcMsg.setTextColor(0xFFA8A5B3.toInt())
            notificationViewHolder.rcMsg.setBackgroundResource(R.drawable.bg_transparent)
        }
        view.tag = notificationViewHolder
        return view
    }

    override fun onItemClick(view: View, position: Int, data: NormalNotificationMessage, message: UIMessage) {}

    inner class NotificationViewHolder {
        lateinit var rcMsg: TextView
    }
}
