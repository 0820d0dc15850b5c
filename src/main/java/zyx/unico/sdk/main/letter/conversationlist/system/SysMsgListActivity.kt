/*
 * Full-screen host for the system message list. start launches it, and onCreate places
 * SysMsgListFragment, with an empty tag, into R.id.frame.
 */
package zyx.unico.sdk.main.letter.conversationlist.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.LayoutSysMsgListBinding
import com.hiquan.R

class SysMsgListActivity : BaseActivity() {
    /**
     * The binding is inflated on first access, which is the setContentView call.
     */
    private val bindingLazy = lazy { LayoutSysMsgListBinding.inflate(layoutInflater) }
    private val binding by bindingLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Because this uses replace, when the activity is recreated, any fragment restored into
        // the frame is swapped for a new instance.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, SysMsgListFragment.newInstance(""))
            .commit()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SysMsgListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
