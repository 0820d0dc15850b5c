package zyx.unico.sdk.main.letter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.broadcast.BroadcastDispatcher
import app.databinding.ActivityConversationBinding
import app.keyboard.KeyboardViewModel
import app.privatechat.UserRepository
import app.viewmodel.ConversationViewModel
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * The private chat with one member: the title bar (the member as the server describes them, and
 * the chat's actions), the IM kit's chat list of the conversation named in the intent's data Uri
 * (rong://<package>/conversation/private?targetId=<id>&title=<name>), and a text input that sends.
 */
class ConversationActivity : BaseActivity() {

    companion object {
        /** Burn-after-reading images already viewed, by the member of their conversation (this run). */
        val burnedMessages = HashMap<Int, HashSet<Int>>()

        fun start(context: Context, memberId: Int, name: String) {
            val data = Uri.parse("rong://${context.packageName}/conversation/private").buildUpon()
                .appendQueryParameter("targetId", memberId.toString())
                .appendQueryParameter("title", name)
                .build()
            val intent = Intent(context, ConversationActivity::class.java).setData(data)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityConversationBinding
    /**
     * This is empty when the Uri or its targetId is missing; onCreate then parses it to member 0.
     */
    private val targetId get() = intent.data?.getQueryParameter("targetId") ?: ""

    /** A red envelope's stored state changed: the chat list is read again, so its row shows it. */
    private val redEnvelopeRefresh = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            supportFragmentManager.beginTransaction().replace(R.id.conversation, ConversationFragment()).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConversationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val memberId = targetId.toIntOrNull() ?: 0
        binding.titleBar.setTargetAndCpStatus(memberId, 0)
        // The title comes from the Uri's title, then the IM kit's cached name, then the raw id
        // string.
        binding.titleBar.binding.nickname.text = intent.data?.getQueryParameter("title")?.takeIf { it.isNotEmpty() }
            ?: RongUserInfoManager.getInstance().getUserInfo(targetId)?.name ?: targetId
        val users = ViewModelProvider(this)[UserRepository::class.java]
        users.userInfoLive?.observe(this) { info ->
            val me = Util.currentUser().id
            // Status 1 is set only when the loaded member's cpMemberId equals the current member's
            // id. The me != 0 test stops a current id of 0 from matching a cpMemberId of 0.
            binding.titleBar.setTargetAndCpStatus(memberId, if (me != 0 && info?.cpMemberId == me) 1 else 0)
        }
        users.load(memberId)
        ViewModelProvider(this)[KeyboardViewModel::class.java].keyboardVisible().observe(this) {
            if (!it) ViewUtils.hideKeyboard(this)
        }
        binding.send.debounceClick { send() }
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        BroadcastDispatcher.getInstance(this).registerReceiver(redEnvelopeRefresh, IntentFilter("redEnvelopeMessageRefresh"))
    }

    override fun onDestroy() {
        BroadcastDispatcher.getInstance(this).unregisterReceiver(redEnvelopeRefresh)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        ViewModelProvider(this)[ConversationViewModel::class.java].setActive(true)
        // This runs on each resume, so a background chosen elsewhere shows on return. The stored
        // string must be one Color.parseColor accepts, such as #RRGGBB, or the call throws.
        Util.getString("letter_bg_${Util.currentUser().id}")?.let { binding.conversation.setBackgroundColor(Color.parseColor(it)) }
    }

    private fun send() {
        val text = binding.input.text.toString()
        // Blank input sends nothing. The field is cleared only when the IM kit reports success, so
        // text that failed to send stays for another try.
        if (text.isBlank()) return
        val message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text))
        RongIM.getInstance().sendMessage(message, null, null, object : RongIMClient.ResultCallback<Message>() {
            override fun onSuccess(t: Message) = binding.input.setText("")

            override fun onError(e: RongIMClient.ErrorCode) = Util.showToast(R.string.send_failed)
        })
    }
}
