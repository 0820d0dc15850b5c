/*
 * Renders chat rows for video messages in the message list and opens a full-screen viewer when one
 * is tapped. newView inflates the layout once and stores a holder in the root view's tag. bindView
 * reuses that holder for each message the row shows: it sizes the thumbnail, fills the price label
 * and loads the picture asynchronously. The holder's messageId is set on each bind and compared in
 * every async callback, so a recycled row does not show a thumbnail meant for an earlier message.
 */
package app.chat.provider

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.base.ImageManager
import app.config.Analytics
import app.config.BlurHelper
import app.databinding.CustomVideoMessageBinding
import app.ids.ResourceUtil
import app.viewmodel.ConversationViewModel
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import java.text.DecimalFormat
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.CustomVideoMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

@ProviderTag(messageContent = CustomVideoMessage::class, showSummaryWithName = true)
class CustomVideoProvider : IContainerItemProvider.MessageProvider<CustomVideoMessage>() {
    override fun newView(context: Context, group: ViewGroup): View {
        val binding = CustomVideoMessageBinding.inflate(LayoutInflater.from(context), group, false)
        // The holder rides on the view's tag, and bindView casts it back, so bindView relies on
        // views made here.
        binding.root.tag = CustomVideoViewHolder(binding)
        return  binding.root
    }

    override fun bindView(view: View, position: Int, content: CustomVideoMessage, uiMessage: UIMessage) {
        val holder = view.tag as CustomVideoViewHolder

        // Takes the smaller ratio so the thumbnail fits the maxWidth by maxHeight box with its
        // aspect kept, and a ratio above 1 enlarges small videos. For example, with limits of 348
        // and 618 px, a 1920 by 1080 video gives min(0.181, 0.572) = 0.181, so the thumbnail is
        // 348 by 195 px.
        val minScale = Math.min(maxWidth / content.width, maxHeight / content.height)

        val scaledWidth = content.width * minScale
        val scaledHeight = content.height * minScale

        val isSend = uiMessage.messageDirection == Message.MessageDirection.SEND
        holder.binding.messageLayout.gravity = if (isSend) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL


        if (isSend) {
            // Outgoing rows show replyAwardMessage only when it is non-empty and the current
            // user's gender is 2.
            holder.binding.rcMessagePriceTv.visibility = if (!content.replyAwardMessage.isNullOrEmpty() && Util.currentUser().gender == 2) View.VISIBLE else View.GONE
            holder.binding.rcMessagePriceTv.text = content.replyAwardMessage
        } else {
            // Incoming rows show the price with two decimals, so 1.5 becomes "+1.50" plus the coin
            // suffix. The label is hidden unless the price is above zero.
            val coinText = DecimalFormat("0.00").format(content.messagePrice)
            holder.binding.rcMessagePriceTv.text = "+" + coinText + ResourceUtil.getString(R.string.coin_ml)
            holder.binding.rcMessagePriceTv.visibility = if (content.messagePrice > 0.0) View.VISIBLE else View.GONE
        }

        // Writing the size back through layoutParams makes the row reserve the thumbnail's space
        // before the image arrives.
        var layoutParams = holder.binding.videoThumb.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = scaledWidth.toInt()
        layoutParams.height = scaledHeight.toInt()
        holder.binding.videoThumb.layoutParams = layoutParams

        val uiMessageId = uiMessage.messageId
        // Recorded before the load starts so the callbacks below can tell whether the row has
        // since been rebound.
        holder.messageId = uiMessageId

        ImageManager.with(holder.binding.videoThumb).load(content.url).into {
            val bitmap = it
            // Ignore results for a message this view no longer shows
            if (holder.messageId == uiMessageId) {
                // Outgoing videos and received ones of type 0 show the bitmap unchanged, and type
                // alone then picks the play or the private icon.
                if (isSend || content.type == 0) {
                    holder.binding.videoThumb.setImageBitmap(bitmap)
                    if (content.type != 0) {
                        holder.binding.playIv.visibility = View.GONE
                        holder.binding.privateIv.visibility = View.VISIBLE
                    } else {
                        holder.binding.playIv.visibility = View.VISIBLE
                        holder.binding.privateIv.visibility = View.GONE
                    }
                } else {
                    // Received videos of a non-zero type get a blurred thumbnail
                    if (bitmap != null) {
                        // The helper is released inside the blur callback, once the blurred bitmap
                        // exists.
                        val blurHelper = BlurHelper.create(view.context, 1)
                        blurHelper.setSize(bitmap.width, bitmap.height, 8)
                        blurHelper.blur(bitmap, 16f) {
                            blurHelper.release()
                            if (holder.messageId == uiMessageId) {
                                // Checked again inside the posted runnable because the row can be
                                // rebound between posting and running.
                                holder.binding.videoThumb.post(object : Runnable {
                                    override fun run() {
                                        if (holder.messageId == uiMessageId) {
                                            holder.binding.videoThumb.setImageBitmap(it)
                                        }
                                    }
                                })
                            }
                        }
                    }
                    // Set even when the load returned no bitmap, so received videos of non-zero
                    // type never show the play icon.
                    holder.binding.playIv.visibility = View.GONE
                    holder.binding.privateIv.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onItemClick(view: View, position: Int, content: CustomVideoMessage, uiMessage: UIMessage) {
        val activity = ViewUtils.findActivity(view)
        // Taps outside a ConversationActivity do nothing.
        if (activity == null || activity !is ConversationActivity) {
            return
        }

        // The view's toString gives each tapped view its own transition name for the
        // shared-element animation. The name is cleared 400 ms after the viewer's callback so it
        // does not stay on a recycled row.
        view.transitionName = "transition" + view.toString()
        // Marks the activity-scoped conversation model inactive before the viewer opens. This step
        // is skipped when the context is not a FragmentActivity.
        getViewModel(view.context)?.setActive(false)
        if (content.type == 1) {
            HashMap<String, String>().let {
                it["id"] = Util.currentUser().id.toString()
                Analytics.track("privateChatClickVideo", it)
            }
        }
        // The save button is offered only for received videos of non-zero type.
        val showSaveButton = uiMessage.messageDirection != Message.MessageDirection.SEND && content.type != 0
        VideoViewerActivity.launch(findActivity(view.context) as BaseActivity, view, content.url, content.width, content.height, showSaveButton, content.contentId) {
                _, _, _, _ ->

            view.postDelayed({
                view.transitionName = null
            }, 400L)

        }

    }

    companion object {
         /**
          * Pixel limits of the thumbnail box, computed once and shared by every provider instance.
          */
         private val maxWidth = Util.dp2px(116).toFloat()
         private val maxHeight = Util.dp2px(206).toFloat()
    }

    fun getViewModel(context: Context?): ConversationViewModel? {
        return if (context is FragmentActivity) {
            ViewModelProvider(context).get(ConversationViewModel::class.java)
        } else {
            null
        }
    }

    /**
     * Walks down the ContextWrapper chain, since a view's context may wrap the activity. Returns
     * null when the chain ends without reaching an activity.
     */
    fun findActivity(context: Context): Activity? {
        var inputContext = context
        while (inputContext is ContextWrapper) {
            if (inputContext is Activity) {
                return inputContext
            }
            inputContext = inputContext.baseContext
        }
        return null
    }

    override fun getContentSummary(data: CustomVideoMessage?): Spannable {
        // Every video message gets the same fixed summary text, whatever data holds.
        return SpannableString("[视频]")
    }


    inner class CustomVideoViewHolder(val binding: CustomVideoMessageBinding) {
        /** The message the row shows now; a late thumbnail for another one is dropped. */
        var messageId = 0
    }

}
