package core.signin

import android.content.Context
import zyx.unico.sdk.bean.SignRewardInfo
import zyx.unico.sdk.tools.Util

/** Tells the member a sign-in went through. */
class SignRewardPresenter(private val context: Context) {
    fun handleSignSuccess(info: SignRewardInfo) {
        Util.showToast("签到成功，已连续签到${info.days}天")
    }
}
