/*
 * Renders CustomImageMessage rows in a conversation list and opens the image in a full-screen
 * viewer on tap. newView inflates the binding and keeps a holder in the view's tag. bindView reads
 * that holder back, sizes the image box to fit within maxWidth by maxHeight, and picks one of
 * three sources: a local file, a full-size load or a shrunk blurred load. onItemClick repeats the
 * same sizing to build a Photo for PhotoViewerActivity. For type 2 content it records the message
 * as burned, both in its received-status flag and in ConversationActivity.burnedMessages, and
 * later clicks check both before opening.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import com.hiquan.R

import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

import java.io.File
import java.text.DecimalFormat

import kotlin.math.min

import app.config.Analytics
import app.ids.ResourceUtil
import app.text.SpannableBuilder
import app.base.BaseActivity
import app.base.ImageManager
import app.databinding.MessageItemBinding

import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.CustomImageMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity

@ProviderTag(messageContent = CustomImageMessage::class, showSummaryWithName = true)
class CustomImageMessageProvider : IContainerItemProvider.MessageProvider<CustomImageMessage>() {

    /**
     * These are pixel bounds for the image box; each image is scaled by whichever ratio keeps both
     * of its sides inside them.
     */
    companion object {
        val maxWidth = Util.dp2px(116).toFloat()
        val maxHeight = Util.dp2px(206).toFloat()
    }

    inner class CustomImageViewHolder(val binding: MessageItemBinding)

    override fun onItemClick(
        view: View,
        position: Int,
        content: CustomImageMessage,
        message: UIMessage
    ) {
        /**
         * Clicks from views not hosted by a ConversationActivity are ignored.
         */
        val activity = ViewUtils.findActivity(view) ?: return
        if (activity !is ConversationActivity) return
        val photo: Photo
        /**
         * For type 2 content either check blocks reopening: the 0x20 bit in the received status,
         * or the message id in the per-target set. The viewer callback below sets both.
         */
        if (content.type == 2) {
            if ((message.receivedStatus.flag and 0x20) == 0x20) {
                Util.showToast(R.string.burned)
                return
            } else if (ConversationActivity.burnedMessages[message.targetId.toInt()]?.contains(message.messageId) == true) {
                Util.showToast(R.string.burned)
                return
            }
        }
        /**
         * A local file takes priority. Its Photo has imageId 0 and lockThumb false.
         */
        if (File(content.localPath).exists()) {
            photo = Photo(
                thumbUrl = content.localPath,
                imageId = 0,
                showTime = 0,
                lockThumb = false,
                url = content.localPath
            )
        } else {
            // Worked example: with bounds of 116 by 206 pixels, a 400x800 image gives scale
            // min(0.29, 0.2575) = 0.2575, so the box is 103x206.
            val scale = min(
                (maxWidth) / content.width,
                (maxHeight) / content.height
            )
            val actualImageWidth = (content.width * scale).toInt()
            val actualImageHeight = (content.height * scale).toInt()

            val isSend = message.messageDirection == Message.MessageDirection.SEND

            // Sent images and received type 0 images load at full box size. Other received images
            // load at the box size divided by 6.4 with blur radius 16, so 103x206 becomes 16x32.
            val path = if (isSend || content.type == 0)
                ImageManager.builder().load(
                    path = content.url,
                    width = actualImageWidth,
                    height = actualImageHeight,
                    blurRadius = 0,
                    scaleMode = ImageManager.Builder.ImageScaleMode.BASED_ON_WIDTH_HEIGHT
                )
            else ImageManager.builder().load(
                path = content.url,
                width = (actualImageWidth / 6.4f).toInt(),
                height = (actualImageHeight / 6.4f).toInt(),
                blurRadius = 16,
                scaleMode = ImageManager.Builder.ImageScaleMode.BASED_ON_WIDTH_HEIGHT
            )
            // Only received type 1 images get lockThumb true; the viewer gets the real url plus
            // the thumb path, which may be the blurred one.
            photo = Photo(
                thumbUrl = path,
                imageId = content.contentId,
                showTime = content.viewTime,
                lockThumb = !isSend && content.type == 1,
                url = content.url
            )
        }

        /**
         * The name is built from the view's string form, so it differs between view instances.
         */
        view.transitionName = "transition$view"

        if (content.type == 1) {
            Analytics.track("privateChatClickPic",
                hashMapOf("id" to Util.currentUser().id.toString())
            )
        }

        /**
         * The callback runs after viewing and acts only for type 2 content: it sets bit 0x20 in
         * the stored received status and adds the id to the in-memory set.
         */
        PhotoViewerActivity.launch(
            activity = view.context.findActivity() as BaseActivity, transitionView = view, photo = photo,
            refer = "chatImage"
        ) { _, _, _, _ -> //阅后即焚的图片查看后标记为已焚
            if (content.type != 2) return@launch
            RongIM.getInstance().setMessageReceivedStatus(
                message.messageId,
                Message.ReceivedStatus(message.receivedStatus.flag or 0x20),
                null
            )
            // The set is created on the first burn for a target and stored back, so the check at
            // the top of onItemClick finds it on later clicks.
            val messages = ConversationActivity.burnedMessages[message.targetId.toInt()] ?: hashSetOf()
            messages.add(message.messageId)

            ConversationActivity.burnedMessages[message.targetId.toInt()] = messages

        }
    }

    /**
     * bindView reaches the binding only through this tag, so it casts the tag of each view it gets
     * to CustomImageViewHolder.
     */
    override fun newView(context: Context, group: ViewGroup): View {
        val binding = MessageItemBinding.inflate(LayoutInflater.from(context), group, false)
        binding.root.tag = CustomImageViewHolder(binding)
        return binding.root
    }

    override fun bindView(
        view: View,
        position: Int,
        content: CustomImageMessage,
        message: UIMessage
    ) {
        val viewHolder = view.tag as CustomImageViewHolder

        val scale = min(
            (maxWidth) / content.width,
            (maxHeight) / content.height
        )
        val actualImageWidth = (content.width * scale).toInt()
        val actualImageHeight = (content.height * scale).toInt()

        val isSend = message.messageDirection == Message.MessageDirection.SEND
        // Sent rows align right and show the reply award text only when it is non-empty and the
        // current user's gender is 2. Received rows align left and show the price with two
        // decimals, for example 1.5 becomes "+1.50" followed by the coin string; the price is
        // hidden at zero or below.
        if (isSend) {
            viewHolder.binding.priceContainer.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            viewHolder.binding.rcMessagePriceTv.visibility =
                if (!content.replyAwardMessage.isNullOrEmpty() && Util.currentUser().gender == 2) View.VISIBLE else View.GONE
            viewHolder.binding.rcMessagePriceTv.text = content.replyAwardMessage
        } else {
            viewHolder.binding.priceContainer.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            viewHolder.binding.rcMessagePriceTv.text =
                "+" + DecimalFormat("0.00").format(content.messagePrice) + ResourceUtil.getString(R.string.coin_ml)
            viewHolder.binding.rcMessagePriceTv.visibility =
                if (content.messagePrice > 0) View.VISIBLE else View.GONE
        }
        // The box is resized before loading, so the placeholder already takes the final size.
        viewHolder.binding.imgMessage.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = actualImageWidth
            height = actualImageHeight
        }
        // Same priority as onItemClick: an existing local file wins; otherwise received non-type 0
        // images are blurred at one 6.4th of the box size.
        if (File(content.localPath).exists()) {
            viewHolder.binding.imgMessage.loadImage(
                content.localPath
            )
        } else {
            if (!isSend && content.type != 0) {
                ImageManager.with(viewHolder.binding.imgMessage)
                    .load(content.url)
                    .size(
                        Size((actualImageWidth / 6.4f).toInt(), (actualImageHeight / 6.4f).toInt())
                    ).radius(16)
                    .placeholder(R.mipmap.chat_image_message_placeholder)
                    .into(viewHolder.binding.imgMessage)
            } else {
                viewHolder.binding.imgMessage.loadImage(
                    content.url,
                    actualImageWidth,
                    actualImageHeight,
                    placeholder = R.mipmap.chat_image_message_placeholder
                )
            }
        }
        // The status view is hidden only for type 0 content.
        viewHolder.binding.messageStatus.visibility = if (content.type == 0)
            View.GONE else View.VISIBLE
    }

    override fun getContentSummary(message: CustomImageMessage?): Spannable {
        return SpannableBuilder().apply {
            // The coloured prefix is added only for source type 2 when the current user's gender
            // is 1; a null message gets just the plain text.
            if (message?.messageSourceType == 2 && Util.currentUser().gender == 1) {
                appendSpan("【缘分匹配】", ForegroundColorSpan(0xffff5475.toInt()))
            }
            append("[图片]")
        }
    }
}
