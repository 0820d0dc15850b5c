package app.recharge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import app.api.chargeData
import app.api.userInfo
import zyx.unico.sdk.bean.ChargeDataBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util

/** The member's wallet and profile as the server last gave them. */
object RechargeManager {
    private val chargeData = MutableLiveData<ChargeDataBean>()
    private val userInfo = MutableLiveData<UserInfo>()

    /** The wallet; each call also reloads it from the server, so a screen that asks for it shows fresh data. */
    fun getChargeData(): LiveData<ChargeDataBean> {
        refresh()
        return chargeData
    }

    fun userInfo(): LiveData<UserInfo> = userInfo

    /** Reloads the wallet and the profile from the server. */
    fun refresh() {
        AccountManager.getInstance().chargeData(object : ApiCallback<ChargeDataBean>() {
            override fun onSuccess(data: ChargeDataBean) {
                chargeData.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
        AccountManager.getInstance().userInfo(object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                Util.saveCurrentUser(data)
                userInfo.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }
}
