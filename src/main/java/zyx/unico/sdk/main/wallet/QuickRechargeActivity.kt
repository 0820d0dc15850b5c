package zyx.unico.sdk.main.wallet

import android.os.Bundle
import android.widget.TextView
import app.base.BaseActivity
import com.hiquan.R
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity

/** The quick recharge sheet, plainest form: it leads on to the recharge page. */
class QuickRechargeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.recharge_title) })
    }

    /** Recharges from this sheet: the recharge page opens, tagged [refer]; [flag] as there. */
    fun startRecharge(refer: String, flag: Boolean) {
        RechargeActivity.start(this, refer, flag)
    }
}
