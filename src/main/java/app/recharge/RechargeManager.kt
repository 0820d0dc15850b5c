package app.recharge

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import app.api.chargeData
import app.api.userInfo
import app.loading.LoadingDialog
import zyx.unico.sdk.bean.ChargeDataBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.UserStreamVerifyInfo
import zyx.unico.sdk.tools.Util

/** The member's wallet and profile as the server last gave them, and the account changes that update them. */
object RechargeManager {
    private val chargeData = MutableLiveData<ChargeDataBean>()
    private val userInfo = MutableLiveData<UserInfo>()
    private val _verifyInfo = MutableLiveData<UserStreamVerifyInfo?>()
    private val _verifyDone = MutableLiveData<UserStreamVerifyInfo?>()
    private val rechargeOption = MutableLiveData<Int>()

    /** The real-name check's state: attempts left. */
    val verifyInfo: LiveData<UserStreamVerifyInfo?> get() = _verifyInfo

    /** Non-null once the real-name check succeeded (since the last [refresh]). */
    val verifyDone: LiveData<UserStreamVerifyInfo?> get() = _verifyDone

    /** The wallet; each call also reloads it from the server, so a screen that asks for it shows fresh data. */
    fun getChargeData(): LiveData<ChargeDataBean> {
        refresh()
        return chargeData
    }

    /** The profile; each call also reloads it from the server, as [getChargeData] does. */
    fun userInfo(): LiveData<UserInfo> {
        refreshUserInfo()
        return userInfo
    }

    /** Reloads the wallet, the profile and the real-name state from the server. */
    fun refresh() {
        AccountManager.getInstance().chargeData(object : ApiCallback<ChargeDataBean>() {
            override fun onSuccess(data: ChargeDataBean) {
                chargeData.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
        refreshUserInfo()
        _verifyDone.value = null
        AccountManager.getInstance().getRealNameInfo(object : ApiCallback<UserStreamVerifyInfo>() {
            override fun onSuccess(data: UserStreamVerifyInfo?) {
                _verifyInfo.value = data
                if (data?.verified == true) _verifyDone.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }

    private fun refreshUserInfo() {
        AccountManager.getInstance().userInfo(object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                Util.saveCurrentUser(data)
                userInfo.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }

    /** Binds [phone] (none bound yet) with its SMS [code]; [onDone] after success. */
    fun bindPhone(phone: String, code: String, activity: Activity, onDone: () -> Unit) =
        changePhone(phone, code, activity, "绑定成功", onDone)

    /** Puts the new [phone] in place of the confirmed old one with its SMS [code]; [onDone] after success. */
    fun verifyPhone(phone: String, code: String, activity: Activity, onDone: () -> Unit) =
        changePhone(phone, code, activity, "手机号已更换", onDone)

    private fun changePhone(phone: String, code: String, activity: Activity, success: String, onDone: () -> Unit) {
        val loading = LoadingDialog.LoadingDialogBuilder(activity).build().apply { show() }
        AccountManager.getInstance(activity).bindPhone(phone, code, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                loading.dismiss()
                Util.showToast(success)
                refreshUserInfo()
                onDone()
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                loading.dismiss()
            }
        })
    }

    /** Binds the inviter (or guild) of [code]; the profile then shows the inviter. */
    fun bindGuild(code: String, activity: Activity) {
        val loading = LoadingDialog.LoadingDialogBuilder(activity).build().apply { show() }
        AccountManager.getInstance(activity).bindGuild(code, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                loading.dismiss()
                Util.showToast("绑定成功")
                refreshUserInfo()
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                loading.dismiss()
            }
        })
    }

    /** Submits the real-name check; success shows in [verifyDone], a refusal leaves one attempt less. */
    fun submitRealName(name: String, idCard: String, extra: String) {
        AccountManager.getInstance().submitRealName(name, idCard, extra, object : ApiCallback<UserStreamVerifyInfo>() {
            override fun onSuccess(data: UserStreamVerifyInfo?) {
                _verifyInfo.value = data
                _verifyDone.value = data ?: UserStreamVerifyInfo(verified = true)
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                refresh()
            }
        })
    }

    /** Asks the open recharge page to pick recharge option [option]. */
    fun openRecharge(option: Int) {
        rechargeOption.value = option
    }

    /** The option the recharge page was last asked to pick. */
    fun rechargeOption(): LiveData<Int> = rechargeOption
}
