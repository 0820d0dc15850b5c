package core.signin

import androidx.fragment.app.FragmentActivity
import app.api.AccountManager
import app.api.ApiCallback
import zyx.unico.sdk.bean.SignRewardInfo
import zyx.unico.sdk.tools.Util

/** Checks with the server whether today's sign-in is still open before the sign-in is offered. */
object SignRewardChecker {
    /** Runs [onOpen] when the member has not signed in today; else says so. */
    fun check(activity: FragmentActivity, onOpen: () -> Unit) {
        AccountManager.getInstance(activity).getSignInfo(object : ApiCallback<SignRewardInfo>() {
            override fun onSuccess(data: SignRewardInfo) {
                if (data.signed == 1) Util.showToast("今天已经签到过了") else onOpen()
            }
        })
    }
}
