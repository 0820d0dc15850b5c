package zyx.unico.sdk.main.wallet

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.base.BaseActivity
import com.hiquan.R
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity
import zyx.unico.sdk.tools.Util

/** The quick recharge sheet, plainest form: it leads on to the recharge page. */
class QuickRechargeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.recharge_title) })
    }

    companion object {
        /** Opens the sheet from anywhere in the app; [refer] names where from. */
        fun start(refer: String) {
            val context = Util.appContext()
            context.startActivity(Intent(context, QuickRechargeActivity::class.java).putExtra("refer", refer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Recharges from this sheet: the recharge page opens, tagged [refer]; [flag] as there. */
    fun startRecharge(refer: String, flag: Boolean) {
        RechargeActivity.start(this, refer, flag)
    }
}
