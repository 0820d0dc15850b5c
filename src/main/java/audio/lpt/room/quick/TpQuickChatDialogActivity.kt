package audio.lpt.room.quick

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.databinding.ActivityTpQuickChatDialogBinding
import app.event.EventBus
import app.message.QuickChatViewModel
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/**
 * The quick chat with one member, opened over the voice room, in its plainest form: its title bar
 * (the member, back, invite into the room), the pictures sent in this window, and the panel of
 * more functions (album, gift).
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

    /** Shows the pictures sent to this chat's member. */
    private val sent = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("targetId", 0) != memberId || intent.getIntExtra("type", 0) != 3) return
            intent.getStringArrayListExtra("urls")?.forEach { url ->
                binding.messages.addView(ImageView(context).apply {
                    contentDescription = "图片"
                    loadImage(url.substringBefore('#'), Util.dp2px(120))
                }, LinearLayout.LayoutParams(Util.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        launcher = picker
        binding.titleBar.loadMemberInfo(memberId)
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
