package zyx.unico.sdk.main.vips.girlvip

import android.content.Context
import android.content.Intent
import zyx.unico.sdk.main.vips.svip.SVipDetailsActivity

/** The VIP membership for women, which grows their income: the SVIP page for the server's 女神VIP (vipFlag 1). [refer]: where it was opened. */
class GirlVipDetailsActivity : SVipDetailsActivity() {
    companion object {
        fun start(context: Context, refer: String) {
            context.startActivity(Intent(context, GirlVipDetailsActivity::class.java).putExtra("refer", refer))
        }
    }

    override val vipFlag = 1
    override val vipName = "女神VIP"
}
