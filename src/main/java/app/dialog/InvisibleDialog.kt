package app.dialog

import android.content.Context
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity

/** Tells a member that hiding from someone is a VIP privilege, and offers the way to get it ([source]: where it was asked). */
class InvisibleDialog(private val context: Context, private val source: String) {
    fun show() {
        CommonDialog.Builder(context)
            .setTitle("对Ta隐身")
            .setMessage("对Ta隐身是VIP特权，开通VIP后Ta将看不到你在线")
            .setNegativeButton("取消", null)
            .setPositiveButton("去开通") { _, _ -> RechargeActivity.start(context, source) }
            .create()
            .show()
    }
}
