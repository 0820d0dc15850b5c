package core.signin

import android.content.Context
import zyx.unico.sdk.bean.SignRewardInfo
import zyx.unico.sdk.tools.Util

/** Tells the member a sign-in went through, in the SW style's words. */
class SwSignRewardPresenter(private val context: Context) {
    fun handleSignSuccess(info: SignRewardInfo) {
        Util.showToast("打卡成功，连续打卡第${info.days}天")
    }
}
