package zyx.unico.sdk.main.closefriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.config.ConfigManager
import app.databinding.ActivityCloseFriendBinding
import zyx.unico.sdk.sdk.rong.conversation.ui.ConversationListFragment
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Close friends (密友): the conversation list in the version the config chose for close friends. */
class CloseFriendActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CloseFriendActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCloseFriendBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.frame.id, ConversationListFragment.newInstance(ConfigManager.instance.getConversationListVersionMiyou().toString()))
                .commit()
        }
    }
}
