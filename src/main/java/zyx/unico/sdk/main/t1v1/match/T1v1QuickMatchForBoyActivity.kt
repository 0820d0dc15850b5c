package zyx.unico.sdk.main.t1v1.match

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.base.BaseActivity
import com.hiquan.R

/** The 1v1 quick match for male members, plainest form; [start]'s source tells where from. */
class T1v1QuickMatchForBoyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.quick_match_title) })
    }

    companion object {
        /** Opens the quick match from [activity]; without a screen to start from nothing opens. */
        fun start(activity: Activity?, source: Int) {
            activity ?: return
            activity.startActivity(Intent(activity, T1v1QuickMatchForBoyActivity::class.java).putExtra("source", source))
        }
    }
}
