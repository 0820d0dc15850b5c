/*
 * Hosts the boy quick-match fragment in a plain container, passing the callType extra through.
 */
package zyx.unico.sdk.main.t1v1.match

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.base.BaseActivity

/** The male member's quick-match screen for a call type (1 voice, 2 video). */
class T1v1QuickMatchForBoyActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, callType: Int) {
            // A null context makes start() a no-op.
            context ?: return
            context.startActivity(Intent(context, T1v1QuickMatchForBoyActivity::class.java).putExtra("callType", callType))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets a resource id so the fragment manager can place and restore the
        // fragment in it.
        val container = FrameLayout(this).apply { id = com.hiquan.R.id.fragmentContainer }
        setContentView(container)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding again would replace it. A missing extra defaults to callType 2.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, T1v1QuickMatchBoyV2Fragment.newInstance(intent.getIntExtra("callType", 2))).commit()
        }
    }
}
