package audio.lpt.room.quick

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentContainerView
import app.base.BaseActivity
import io.rong.imkit.fragment.ConversationFragment

/** The quick chat with a member from a voice room: the IM kit's chat list of the conversation in the intent's data Uri. */
class TpQuickChatDialogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FragmentContainerView(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(container.id, ConversationFragment()).commit()
        }
    }
}
