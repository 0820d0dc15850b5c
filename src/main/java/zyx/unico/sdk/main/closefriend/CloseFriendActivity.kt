package zyx.unico.sdk.main.closefriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityCloseFriendBinding
import zyx.unico.sdk.main.letter.conversationlist.closefriend.MessageCloseFriendFragment
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Close friends (密友): the close-friends message page, which shows its list once the IM is connected. */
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
                .replace(binding.frame.id, MessageCloseFriendFragment())
                .commit()
        }
    }
}
