package audio.lpt.room.quick

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityTpQuickChatDialogBinding
import app.message.QuickChatViewModel
import androidx.activity.viewModels

/**
 * The quick chat with one member, opened over the voice room, in its plainest form: its title bar
 * (the member, back, invite into the room) above the chat area.
 */
class TpQuickChatDialogActivity : BaseActivity() {
    companion object {
        fun start(context: Context, memberId: Int) {
            context.startActivity(Intent(context, TpQuickChatDialogActivity::class.java).putExtra("memberId", memberId))
        }
    }

    private val binding by lazy { ActivityTpQuickChatDialogBinding.inflate(layoutInflater) }
    private val viewModel: QuickChatViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val memberId = intent.getIntExtra("memberId", 0)
        binding.titleBar.loadMemberInfo(memberId)
        viewModel.height().observe(this) { binding.content.setPadding(0, it, 0, 0) }
    }
}
