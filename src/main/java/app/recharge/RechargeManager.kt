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
    /** Loads itself from the server when first observed. */
    private val chargeData = object : MutableLiveData<ChargeDataBean>() {
        override fun onActive() {
            if (value == null) refresh()
        }
    }
    private val userInfo = MutableLiveData<UserInfo>()

    fun getChargeData(): LiveData<ChargeDataBean> = chargeData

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
