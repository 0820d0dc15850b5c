package audio.lpt.room.quick

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.compress.CompressedFileCleaner
import app.databinding.ActivityTpQuickChatDialogBinding
import app.event.EventBus
import app.message.QuickChatViewModel
import app.utils.FileUploader
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import zyx.unico.sdk.main.letter.template.CustomImageMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * The quick chat with one member, opened over the voice room, in its plainest form: its title bar
 * (the member, back, invite into the room), the IM kit's chat list of the conversation with the
 * member (where the pictures chosen in the panel go), and the panel of more functions (album, gift).
 */
class TpQuickChatDialogActivity : BaseActivity() {
    companion object {
        /** The system photo picker of the open quick chat; its pictures go to the member as messages. */
        var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null
            private set

        fun start(context: Context, memberId: Int) {
            context.startActivity(Intent(context, TpQuickChatDialogActivity::class.java).putExtra("memberId", memberId))
        }
    }

    private val binding by lazy { ActivityTpQuickChatDialogBinding.inflate(layoutInflater) }
    private val viewModel: QuickChatViewModel by viewModels()
    private val memberId by lazy { intent.getIntExtra("memberId", 0) }
    private val picker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) EventBus.sendMessage(3, memberId, listOf(EventBus.Item(0, uri.toString(), 0)))
    }

    /** Sends the pictures chosen for this chat's member ("url#width#height") to them as image messages; one from the
     *  device (a picker's address or a path) is compressed and uploaded first, as the publish screen's pictures are. */
    private val sent = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("targetId", 0) != memberId || intent.getIntExtra("type", 0) != 3) return
            intent.getStringArrayListExtra("urls")?.forEach { picture ->
                val parts = picture.split('#')
                val uri = Uri.parse(parts[0])
                if (uri.scheme == "http" || uri.scheme == "https") {
                    send(parts[0], parts.getOrNull(1)?.toIntOrNull() ?: 0, parts.getOrNull(2)?.toIntOrNull() ?: 0)
                    return@forEach
                }
                val path = Util.getPathFromUri(uri, context) ?: return@forEach Util.showToast(R.string.send_failed)
                Util.compressImage(path) { compressed ->
                    if (compressed == null) return@compressImage Util.showToast(R.string.send_failed)
                    FileUploader.upload(compressed) { status, _, _, urls ->
                        val size = Util.getImageSize(compressed)
                        if (status == FileUploader.Status.SUCCESS) send(urls[0], size.width, size.height) else Util.showToast(R.string.send_failed)
                        CompressedFileCleaner.clean(listOf(compressed))
                    }
                }
            }
        }
    }

    private fun send(url: String, width: Int, height: Int) {
        val image = CustomImageMessage().also { it.url = url; it.width = width; it.height = height }
        val message = Message.obtain("$memberId", Conversation.ConversationType.PRIVATE, image)
        RongIM.getInstance().sendMessage(message, null, null, object : RongIMClient.ResultCallback<Message>() {
            override fun onSuccess(t: Message) = Unit

            override fun onError(e: RongIMClient.ErrorCode) = Util.showToast(R.string.send_failed)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        launcher = picker
        binding.titleBar.loadMemberInfo(memberId)
        if (savedInstanceState == null) {
            val data = Uri.parse("rong://$packageName/conversation/private").buildUpon().appendQueryParameter("targetId", "$memberId").build()
            supportFragmentManager.beginTransaction().add(R.id.conversation, ConversationFragment().apply { setUri(data) }).commitNow()
        }
        binding.panelMenu.setup(memberId)
        binding.more.debounceClick { binding.panel.setPanelVisible(!binding.panel.isShown) }
        viewModel.height().observe(this) { binding.content.setPadding(0, it, 0, 0) }
        LocalBroadcastManager.getInstance(this).registerReceiver(sent, IntentFilter(EventBus.ACTION_SEND_MESSAGE))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sent)
        if (launcher === picker) launcher = null
        super.onDestroy()
    }
}
