package zyx.unico.sdk.main.chatup

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.broadcast.BroadcastDispatcher
import app.databinding.ActivityAddChatupBinding
import app.jallalix.RecordJallalixDialog
import app.utils.FileUploader
import com.hiquan.R
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.AuxiliaryBean
import zyx.unico.sdk.bean.ChatupBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Adds a chat-up greeting: a text, a recorded voice greeting, or both. The voice is uploaded first. */
class AddChatupActivity : BaseActivity() {

    companion object {
        private var current: AddChatupActivity? = null

        /** The screen now open; the voice recorder it opens hands its recording here. */
        fun instance(): AddChatupActivity = current!!

        fun start(context: Context) = context.startActivity(Intent(context, AddChatupActivity::class.java))
    }

    private lateinit var binding: ActivityAddChatupBinding
    private var voice: AuxiliaryBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        binding = ActivityAddChatupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recordButton.debounceClick {
            PermissionUtil.request(lifecycle, arrayOf(Manifest.permission.RECORD_AUDIO)) { if (it) RecordJallalixDialog(this).show() }
        }
        binding.saveButton.debounceClick { save() }
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    /** Attaches a recorded voice greeting, in place of any earlier one. */
    fun addAuxiliary(aux: AuxiliaryBean) {
        voice = aux
        binding.voiceText.text = getString(R.string.chatup_voice_, aux.duration.toIntOrNull() ?: 0)
        binding.voiceText.visibility = View.VISIBLE
    }

    private fun save() {
        val text = binding.contentInput.text.toString().trim()
        val aux = voice
        if (text.isEmpty() && aux == null) {
            Util.showToast(R.string.chatup_empty_hint)
            return
        }
        binding.saveButton.isEnabled = false
        if (aux == null) {
            add(text, "", 0)
            return
        }
        FileUploader.upload(aux.path) { status, _, _, urls ->
            if (status == FileUploader.Status.SUCCESS) {
                add(text, urls[0], aux.duration.toIntOrNull() ?: 0)
            } else {
                binding.saveButton.isEnabled = true
                Util.showToast(R.string.chatup_save_failed)
            }
        }
    }

    private fun add(text: String, voiceUrl: String, seconds: Int) {
        val chatType = if (voiceUrl.isEmpty()) 0 else if (text.isEmpty()) 1 else 2
        AccountManager.getInstance(this).addChatup(chatType, text, voiceUrl, seconds, object : ApiCallback<ChatupBean>() {
            override fun onSuccess(data: ChatupBean) {
                BroadcastDispatcher.getInstance(this@AddChatupActivity).send(Intent(ChatupSettingsActivity.ACTION_DATA_CHANGED))
                Util.showToast(R.string.add_success)
                finish()
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                binding.saveButton.isEnabled = true
            }
        })
    }
}
