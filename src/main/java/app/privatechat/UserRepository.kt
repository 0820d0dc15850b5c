package app.privatechat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import zyx.unico.sdk.bean.UserInfo

/** The member of a private chat, as the server describes them. */
class UserRepository : ViewModel() {
    private val userInfo = MutableLiveData<UserInfo?>()

    val userInfoLive: LiveData<UserInfo?>? get() = userInfo

    /** Asks the server for [memberId]'s profile. */
    fun load(memberId: Int) {
        AccountManager.getInstance().getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                userInfo.value = data
            }
        })
    }
}
