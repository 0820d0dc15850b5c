/*
 * Shows a title bar and then one row per guard from the server, or a placeholder row when there
 * are none. Tapping a guard row opens that member's profile.
 */
package zyx.unico.sdk.main.shouhu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.api.AccountManager
import app.api.ApiCallback
import app.api.guardList
import app.base.BaseActivity
import app.widget.TitleBar
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The members who guard (守护) the logged-in member; a tap opens one's profile. */
class SHMyListActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SHMyListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The title is set on the TitleBar's own binding.
        page.addView(TitleBar(this).apply { binding.title.text = "我的守护" })
        setContentView(page)
        AccountManager.getInstance(this).guardList(object : ApiCallback<List<UserInfo>>() {
            // A null or empty list shows only the placeholder row.
            override fun onSuccess(data: List<UserInfo>?) {
                if (data.isNullOrEmpty()) page.addView(row("还没有人守护你"))
                // Each guard row gets a click that opens the profile by guard id.
                data?.forEach { guard -> page.addView(row(guard.nickName.orEmpty()).apply { debounceClick { UserInfoActivity.start(it.context, guard.id) } }) }
            }
        })
    }

    /**
     * Both the placeholder and the guard rows are built here, so they share text size and padding.
     */
    private fun row(text: String) = TextView(this).apply {
        this.text = text
        textSize = 16f
        setPadding(Util.dp2px(16), Util.dp2px(14), Util.dp2px(16), Util.dp2px(14))
    }
}
