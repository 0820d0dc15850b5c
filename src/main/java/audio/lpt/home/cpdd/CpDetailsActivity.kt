/*
 * Shows a placeholder heading for a CP invitation, then asks the server for the relation with
 * memberId under declarationRecordId and replaces the heading with the invitation's stage. start
 * writes both ids as extras, and onCreate reads them back with 0 for any that is absent.
 */
package audio.lpt.home.cpdd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import zyx.unico.sdk.bean.audio.user.CpRelationBean

/** A CP invitation with member memberId (record declarationRecordId), plainest form: where it stands, from the server. */
class CpDetailsActivity : BaseActivity() {
    companion object {
        fun start(context: Context, memberId: Int, declarationRecordId: Int) {
            context.startActivity(
                Intent(context, CpDetailsActivity::class.java).putExtra("memberId", memberId).putExtra("declarationRecordId", declarationRecordId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply { text = "CP详情" }
        setContentView(text)
        val memberId = intent.getIntExtra("memberId", 0)
        AccountManager.getInstance(this).getCpRelation(memberId, intent.getIntExtra("declarationRecordId", 0), object : ApiCallback<CpRelationBean>() {
            override fun onSuccess(data: CpRelationBean) {
                // Status 2 means the pair is formed and 1 means accepted but awaiting a response;
                // any other value, 0 included, falls to the pending text, so an unexpected status
                // reads as still inviting.
                text.text = when (data.upgradeStatus) {
                    2 -> "你们已组成CP"
                    1 -> "CP邀请已接受，等待回应"
                    else -> "CP邀请中，等待回应"
                }
            }
        })
    }
}
