package app.recharge

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import app.loading.LoadingDialog
import app.user.TokenManager
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.UserStreamVerifyInfo
import zyx.unico.sdk.tools.Util

/**
 * The logged-in member's account state as the server holds it (profile with phone and inviter,
 * real-name check), and the account changes that update it. Values belong to the token they were
 * loaded with; another login starts from nothing.
 */
object RechargeManager {
    private var loadedFor: String? = null

    /** Loads the profile whenever it gets its first observer. */
    private val profile = object : MutableLiveData<UserInfo?>() {
        override fun onActive() = refreshUserInfo()
    }
    private val _verifyInfo = MutableLiveData<UserStreamVerifyInfo?>()
    private val _verifyDone = MutableLiveData<UserStreamVerifyInfo?>()

    /** The real-name check's state: attempts left. */
    val verifyInfo: LiveData<UserStreamVerifyInfo?> get() = checkToken().let { _verifyInfo }

    /** Non-null once the real-name check succeeded. */
    val verifyDone: LiveData<UserStreamVerifyInfo?> get() = checkToken().let { _verifyDone }

    /** The member's profile; loaded from the server while observed. */
    fun userInfo(): LiveData<UserInfo?> = checkToken().let { profile }



    /** Reloads the profile and the real-name state; a finished check shows in [verifyDone]. */
    fun refresh() {
        checkToken()
        _verifyDone.value = null
        refreshUserInfo()
        AccountManager.getInstance().getRealNameInfo(object : ApiCallback<UserStreamVerifyInfo>() {
            override fun onSuccess(data: UserStreamVerifyInfo?) {
                _verifyInfo.value = data
                if (data?.verified == true) _verifyDone.value = data
            }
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

    private fun refreshUserInfo() {
        AccountManager.getInstance().getSelfInfo(object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo?) {
                profile.value = data
            }
        })
    }

    /** Drops what was loaded for another token. */
    private fun checkToken() {
        val token = TokenManager.getToken()
        if (token == loadedFor) return
        loadedFor = token
        if (profile.value != null) profile.value = null
        if (_verifyInfo.value != null) _verifyInfo.value = null
        if (_verifyDone.value != null) _verifyDone.value = null
        if (profile.hasActiveObservers()) refreshUserInfo()
    }
}
