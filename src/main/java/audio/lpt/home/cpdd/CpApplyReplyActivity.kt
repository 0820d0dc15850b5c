/*
 * Shows a placeholder heading, then swaps in one naming the applicant once that member's profile
 * comes back from the server; start puts the member id in the "memberId" extra that onCreate reads
 * back.
 */
package audio.lpt.home.cpdd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import zyx.unico.sdk.bean.UserInfo

/** Replying to member memberId's CP application, plainest form: whose application it is. */
class CpApplyReplyActivity : BaseActivity() {
    companion object {
        fun start(context: Context, memberId: Int) {
            context.startActivity(Intent(context, CpApplyReplyActivity::class.java).putExtra("memberId", memberId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply { text = "回复CP申请" }
        setContentView(text)
        // A missing extra reads as 0 and is still looked up; only a successful answer changes the
        // text, so the placeholder stays on failure.
        AccountManager.getInstance(this).getUserInfo(intent.getIntExtra("memberId", 0), object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                text.text = "回复${data.nickName}的CP申请"
            }
        })
    }
}
