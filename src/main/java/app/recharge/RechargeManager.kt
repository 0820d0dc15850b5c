package app.recharge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import zyx.unico.sdk.bean.ChargeDataBean

/** The logged-in member's wallet as last fetched from the server. */
object RechargeManager {
    private val chargeData = MutableLiveData<ChargeDataBean?>()
    private val rechargeOption = MutableLiveData<Int>()

    fun getChargeData(): LiveData<ChargeDataBean?> = chargeData

    /** Fetches the wallet again; a failed refresh keeps the last value and tells nobody. */
    fun refresh() {
        AccountManager.getInstance().getChargeData(object : ApiCallback<ChargeDataBean>() {
            override fun onSuccess(data: ChargeDataBean) {
                chargeData.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }

    /** Asks the open recharge page to pick recharge option [option]. */
    fun openRecharge(option: Int) {
        rechargeOption.value = option
    }

    /** The option the recharge page was last asked to pick. */
    fun rechargeOption(): LiveData<Int> = rechargeOption
}
