/*
 * Opens with a placeholder heading, then names the inviting member once their profile loads from
 * the server. start carries memberId and declarationRecordId as extras, and onCreate uses memberId
 * for the profile request.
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

/** The invited side preparing a reply to member memberId's CP invitation (record declarationRecordId), plainest form. */
class CpPrepareReplyActivity : BaseActivity() {
    companion object {
        fun start(context: Context, memberId: Int, declarationRecordId: Int) {
            context.startActivity(
                Intent(context, CpPrepareReplyActivity::class.java).putExtra("memberId", memberId).putExtra("declarationRecordId", declarationRecordId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply { text = "准备回应CP邀请" }
        setContentView(text)
        // An absent memberId extra becomes 0 and is still requested; only onSuccess is overridden,
        // so a failed lookup leaves the placeholder heading in place.
        AccountManager.getInstance(this).getUserInfo(intent.getIntExtra("memberId", 0), object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                text.text = "${data.nickName}邀请你组成CP，准备回应吧"
            }
        })
    }
}
