/*
 * Extends the library voice item provider with per-message bubble images, text colours and an
 * earnings label, all read from the message's extra JSON. It also makes sure the voice file is on
 * disk before playback. newView stores a CustomVoiceViewHolder under rong_extra_tag. bindView
 * hides the extra views, lets the superclass bind, and then restyles the bubble. onItemClick
 * refuses to play during a call or inside a room. It passes a message with an existing local file
 * straight to the superclass. Otherwise it downloads into a voice cache directory and runs itself
 * again on success, and the second run finds the file and plays it.
 */
package app.chat.provider

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.HQVoiceMessageItemProvider
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import app.config.BubbleImageLoader
import app.config.VoiceDownloader
import app.ids.ResourceUtil
import app.call.CallState
import app.room.RoomState
import app.base.ThemeSettings
import org.json.JSONObject
import java.io.File
import java.text.DecimalFormat
import zyx.unico.sdk.tools.Util

@ProviderTag(messageContent = HQVoiceMessage::class, showReadState = true, showSummaryWithName = true)
class CustomVoiceMessageProvider : HQVoiceMessageItemProvider() {

    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = super.newView(context, group)
        val holder = CustomVoiceViewHolder()
        holder.textView = view.findViewById<TextView>(R.id.rc_left)
        holder.downloadProgress = view.findViewById<View>(R.id.rc_download_progress)
        holder.messageView = view.findViewById<View>(R.id.rc_img)

        // 通过parent()复用父级布局
        holder.messagePriceTv = view.findViewById<TextView>(R.id.rc_messagePriceTv)
        // Assumes the price label's parent is a LinearLayout; this cast fails if the layout
        // changes.
        holder.contentLayout = holder.messagePriceTv.parent as LinearLayout

        // A separate tag key leaves the superclass's own view tag untouched.
        view.setTag(R.id.rong_extra_tag, holder)
        return view
    }

    /**
     * For a path such as "/voice/a.amr", indexOf returns 0, so the result is "voice/a.amr". A null
     * or path-less Uri gives an empty name, and the method falls back to "voice_" plus the hash of
     * the URL text. The result can still contain separators, which onItemClick checks.
     */
    fun getFileNameFromUrl(url: Uri?): String {
        val path = url?.path ?: ""
        val fileName = path.substring(path.indexOf("/") + 1)
        return fileName.ifEmpty { "voice_${url.toString().hashCode()}" }
    }

    override fun bindView(view: View, position: Int, content: HQVoiceMessage, message: UIMessage) {

        // Resets the label and the progress view before binding, because a recycled view may still
        // show them for an earlier message.
        val holder = view.getTag(R.id.rong_extra_tag) as CustomVoiceViewHolder

        // 默认隐藏
        holder.messagePriceTv.visibility = View.GONE
        holder.downloadProgress.visibility = View.GONE

        super.bindView(view, position, content, message)

        val defaultColor = if (ThemeSettings.isDarkMode()) "#323333" else "#FFFFFF"
        val messageView = holder.messageView
        val textView = holder.textView
        if (message.messageDirection == Message.MessageDirection.SEND) {
            textView.setTextColor(Util.parseColor(defaultColor))
            messageView.setBackgroundResource(R.drawable.shape_message_border_right)
            holder.contentLayout.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        else {

            textView.setTextColor(0xFF323333.toInt()) // #323333
            messageView.setBackgroundResource(R.drawable.shape_message_border_left)
            holder.contentLayout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        // 安全地解析 extra 字段
        val extraJson = try {
            // A null or malformed extra makes the constructor throw, and the result becomes null.
            // In that case all the custom styling below is skipped and the direction defaults set
            // above stay.
            JSONObject(content.extra)
        } catch (_: Throwable) {
            null
        }

        if (extraJson != null) {
            if (message.messageDirection == Message.MessageDirection.SEND) {    // 自己发的
                val selfBubbleUrl9 = extraJson.optString("selfBubbleUrl9")
                // optString returns "" for a missing key, and the literal text "null" is also
                // treated as no bubble.
                if (!selfBubbleUrl9.isNullOrEmpty() && selfBubbleUrl9 != "null") {
                    val textColor = extraJson.optString("selfBubbleTextColor")
                    textView.setTextColor(Util.parseColor(textColor ?: defaultColor))
                    // The loaded bubble image replaces the shape background set above.
                    BubbleImageLoader.loadBubble(selfBubbleUrl9, messageView)
                }

                // 回复后获得的收益
                val replyAwardMessage = extraJson.optString("replyAwardMessage")
                // For sent messages, the reply award is shown only when the current user's gender
                // value is 2 and the text is non-empty.
                if (Util.currentUser().gender == 2) {
                    if (replyAwardMessage.isNotEmpty()) {
                        holder.messagePriceTv.visibility = View.VISIBLE
                        holder.messagePriceTv.text = replyAwardMessage
                    }
                }

            } else {                                                     // 他人发的
                val otherBubbleUrl9 = extraJson.optString("otherBubbleUrl9")
                if (!otherBubbleUrl9.isNullOrEmpty() && otherBubbleUrl9 != "null") {
                    val textColor = extraJson.optString("otherBubbleTextColor")
                    textView.setTextColor(Util.parseColor(textColor ?: "#323333"))
                    BubbleImageLoader.loadBubble(otherBubbleUrl9, messageView)
                }

                // 本信息获得的收益
                val messagePrice = extraJson.optDouble("messagePrice")
                if (messagePrice > 0) {
                    holder.messagePriceTv.visibility = View.VISIBLE
                    holder.messagePriceTv.text = "+" + DecimalFormat("0.00")
                        .format(messagePrice) + ResourceUtil.getString(R.string.coin_ml)
                }
            }
        }
    }

    override fun onItemClick(view: View, position: Int, content: HQVoiceMessage, message: UIMessage) {

        // These checks come first, so nothing is played or downloaded during a call or inside a
        // room.
        if (CallState.isInCall()) {
            Util.showToast("您正在通话中...")
            return
        }

        if (RoomState.isInRoom()) {
            Util.showToast("您正在房间内...")
            return
        }

        val localPath = content.localPath?.toString()
        if (localPath != null && localPath != "#") {
            val filePath = localPath.replace("file://", "")
            val file = File(filePath)
            if (file.exists()) {
                super.onItemClick(view, position, content, message)
                return
            }
        }

        val context = view.context
        val voiceDir = getVoiceDownloadDir(context)
        val fileName = getFileNameFromUrl(content.fileUrl)
        // A name that resolves outside the voice directory, for example one containing "..", is
        // replaced by the hash-based name.
        val voiceFile = File(voiceDir, fileName).let { candidate ->
            if (isInsideDir(voiceDir, candidate)) candidate
            else File(voiceDir, "voice_${content.fileUrl.toString().hashCode()}")
        }
        if (voiceFile.exists()) {
            // 本地已存在，直接设置 localPath 后调用父类
            content.localPath = Uri.parse(voiceFile.absolutePath)
            super.onItemClick(view, position, content, message)
            return
        }
        // Without a file URL, there is nothing to download, so a toast is shown and the method
        // returns.
        val url = content.fileUrl?.toString() ?: run {
            Util.showToast("文件已损坏[101]")
            return
        }

        VoiceDownloader.download(
            url,
            voiceFile
        ) { status, _, _ ->
            Util.runOnMain {
                when (status) {
                    VoiceDownloader.DownloadStatus.DOWNLOADING -> {
                        view.findViewById<View>(R.id.rc_download_progress).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.rc_voice_download_error).visibility = View.GONE
                    }
                    VoiceDownloader.DownloadStatus.DOWNLOAD_SUCCESS -> {
                        view.findViewById<View>(R.id.rc_voice_download_error).visibility = View.GONE
                        view.findViewById<View>(R.id.rc_download_progress).visibility = View.GONE
                        // 文件已下载到本地，重新处理点击
                        this.onItemClick(view, position, content, message)
                    }
                    VoiceDownloader.DownloadStatus.DOWNLOAD_FAILED -> {
                        view.findViewById<View>(R.id.rc_voice_download_error).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.rc_download_progress).visibility = View.GONE
                    }
                    else -> {}
                }
            }
        }
    }

    fun getVoiceDownloadDir(context: Context): File {
        // Uses the parent of the external cache directory, so files go into a "files/voice" folder
        // beside "cache".
        val cacheDir = context.externalCacheDir!!.parent
        return File(cacheDir, "files/voice")
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            // Canonical paths resolve ".." and symbolic links. The trailing separator stops
            // "/a/voice2/x" from matching "/a/voice". Any exception counts as outside.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * All fields are filled in newView, and bindView and onItemClick read them through
     * rong_extra_tag.
     */
    class CustomVoiceViewHolder {
        lateinit var textView: TextView

        lateinit var downloadProgress: View

        lateinit var messageView: View

        lateinit var messagePriceTv: TextView

        lateinit var contentLayout: LinearLayout
    }
}
