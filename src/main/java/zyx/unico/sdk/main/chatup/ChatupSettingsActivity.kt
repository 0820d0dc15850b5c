package zyx.unico.sdk.main.chatup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.broadcast.BroadcastDispatcher
import app.config.ConfigManager
import app.databinding.ActivityChatupSettingsBinding
import app.databinding.ChatupItemBinding
import app.dialog.CommonDialog
import com.hiquan.R
import pa.jallalix.JallaLixDialog
import pa.jallalix.JallaLixManager
import zyx.unico.sdk.bean.ChatupBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The member's chat-up greetings: add (up to the server's limit) and delete them; today's chat-ups and buying more. */
class ChatupSettingsActivity : BaseActivity() {

    companion object {
        /** Sent whenever the greetings change, so the lists showing them reload. */
        const val ACTION_DATA_CHANGED = "actionJallalixDataChanged"

        fun start(context: Context) = context.startActivity(Intent(context, ChatupSettingsActivity::class.java))

        /** A greeting in one line: its voice length and its text. */
        fun describe(context: Context, bean: ChatupBean): String = listOfNotNull(
            if (bean.voiceUrl.isNotEmpty()) context.getString(R.string.chatup_voice_, bean.voiceDuration) else null,
            bean.chatContent.takeIf { it.isNotEmpty() }
        ).joinToString(" ")
    }

    private lateinit var binding: ActivityChatupSettingsBinding
    private var greetings = emptyList<ChatupBean>()
    private val dataChanged = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = load()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatupSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.addButton.debounceClick {
            val limit = ConfigManager.instance.getJallaLixSetLimit()
            if (greetings.size >= limit) Util.showToast(getString(R.string.chatup_limit_, limit))
            else AddChatupActivity.start(this)
        }
        binding.buyButton.debounceClick { JallaLixDialog(this).show() }
        binding.coversButton.debounceClick { ChatUpCoverListActivity.start(this) }
        JallaLixManager.todayJallaLix.observe(this) {
            binding.todayText.text = getString(R.string.chatup_today_, it?.freeJallaLixCount ?: 0)
        }
        BroadcastDispatcher.getInstance(this).registerReceiver(dataChanged, IntentFilter(ACTION_DATA_CHANGED))
        JallaLixManager.loadTodayJallaLix()
        load()
    }

    override fun onDestroy() {
        BroadcastDispatcher.getInstance(this).unregisterReceiver(dataChanged)
        super.onDestroy()
    }

    private fun load() {
        AccountManager.getInstance(this).requestList(1, object : ApiCallback<List<ChatupBean>>() {
            override fun onSuccess(data: List<ChatupBean>) {
                greetings = data
                binding.chatupList.removeAllViews()
                data.forEach { bean ->
                    val row = ChatupItemBinding.inflate(layoutInflater, binding.chatupList, true)
                    row.content.text = describe(this@ChatupSettingsActivity, bean)
                    row.deleteButton.debounceClick { confirmDelete(bean) }
                }
            }
        })
    }

    private fun confirmDelete(bean: ChatupBean) {
        CommonDialog.Builder(this)
            .setMessage(getString(R.string.chatup_delete_hint))
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(getString(R.string.chatup_delete)) { _, _ ->
                AccountManager.getInstance(this).deleteChatup(bean.jallaLixId, object : ApiCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        BroadcastDispatcher.getInstance(this@ChatupSettingsActivity).send(Intent(ACTION_DATA_CHANGED))
                    }
                })
            }
            .create()
            .show()
    }
}
