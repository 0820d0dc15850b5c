/*
 * Loads the member's visitors once in onCreate and adds one tappable row per visitor. An
 * empty-state view shows when the list is empty.
 */
package zyx.unico.sdk.main.personal.visitorhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.databinding.ActivityMineVisitorBinding
import core.visitor.VisitorRepository
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Who saw me (谁看过我): the members who visited the member's profile, the latest first; a tap opens one. */
class MineVisitorActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MineVisitorActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMineVisitorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        // Only the success callback is handled here. On failure no rows are added and the empty
        // view keeps its layout state.
        AccountManager.getInstance(this).getVisitors(object : ApiCallback<List<UserInfo>>() {
            override fun onSuccess(data: List<UserInfo>) {
                // Visitors are marked read only when the list loads successfully, before the rows
                // are built.
                VisitorRepository.markRead()
                // The empty view shows only for a zero-length list; any visitor hides it.
                binding.empty.visibility = if (data.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                data.forEach { user ->
                    val row = TextView(this@MineVisitorActivity).apply {
                        text = user.nickName
                        textSize = 16f
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(Util.dp2px(16), 0, Util.dp2px(16), 0)
                        // A tap opens that visitor's profile by user id.
                        debounceClick { UserInfoActivity.start(context, user.id) }
                    }
                    // The width of -1 is MATCH_PARENT, so each row fills the width at a fixed 56dp
                    // height.
                    binding.visitors.addView(row, LinearLayout.LayoutParams(-1, Util.dp2px(56)))
                }
            }
        })
    }
}
