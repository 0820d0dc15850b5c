package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.jiandanlangman.requester.Requester
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.basic.api.ApiRespListenerAdapter
import zyx.unico.sdk.bean.AppVersionBean
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.UserStreamVerifyInfo
import zyx.unico.sdk.bean.AwardGoldBean
import zyx.unico.sdk.bean.TaskBean
import java.lang.reflect.Type

/**
 * The app's API: every server call goes through here. Calls made through an instance bound to a
 * lifecycle owner are cancelled when it is destroyed.
 */
class AccountManager private constructor(private val lifecycle: Lifecycle?) {

    companion object {
        fun getInstance(owner: Any? = null) = AccountManager((owner as? LifecycleOwner)?.lifecycle)
    }

    /**
     * Sends an SMS code to [phone]; [type] 2 for a login, 4 to bind or change the bound phone. The
     * answer has no data, so a callback of any type takes it.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendSmsCode(phone: String, areaCode: String, type: Int, callback: ApiCallback<out Any?>) =
        request("account/sendSmsCode", Any::class.java, callback as ApiCallback<Any?>, "phone" to phone, "areaCode" to areaCode, "type" to type)

    /** Ends the member's sessions on the server. */
    fun logout(callback: ApiCallback<Any>) = request("account/logout", Any::class.java, callback)

    /** Stops push messages to this device for the member of the current token. */
    fun unbindPush(callback: ApiCallback<Any>) = request("push/unbind", Any::class.java, callback)

    /**
     * Binds [phone] with its SMS [code]: with no phone bound it becomes the member's phone; with
     * the bound phone itself it confirms it, which allows a change; after that another number
     * replaces it.
     */
    fun bindPhone(phone: String, code: String, callback: ApiCallback<Any?>) =
        request("account/bindPhone", Any::class.java, callback, "phone" to phone, "code" to code)

    /** The logged-in member's own profile, with the bound phone and the inviter. */
    fun getSelfInfo(callback: ApiCallback<UserInfo>) = request("member/selfInfo", UserInfo::class.java, callback)

    fun getUserInfo(memberId: Int, callback: ApiCallback<UserInfo>) =
        request("member/info", UserInfo::class.java, callback, "memberId" to memberId)

    /** Looks up the member whose invite [code] this is, before binding it. */
    fun bindInvite(code: String, callback: ApiCallback<UserInfo>) =
        request("invite/inviterInfo", UserInfo::class.java, callback, "code" to code)

    /** Binds the member to the inviter (or guild) of [code]. */
    fun bindGuild(code: String, callback: ApiCallback<Any?>) = request("invite/bind", Any::class.java, callback, "code" to code)

    fun getRealNameInfo(callback: ApiCallback<UserStreamVerifyInfo>) =
        request("account/realNameInfo", UserStreamVerifyInfo::class.java, callback)

    /** Submits the member's real name and ID-card number; each try uses one of the attempts left. */
    fun submitRealName(name: String, idCard: String, extra: String, callback: ApiCallback<UserStreamVerifyInfo>) =
        request("account/realNameAuth", UserStreamVerifyInfo::class.java, callback, "name" to name, "idCard" to idCard, "extra" to extra)

    /** One page (from 1) of the members the logged-in member blocked. */
    fun getBlacklist(page: Int, size: Int, callback: ApiCallback<BlackListBean>) =
        request("blacklist/list", BlackListBean::class.java, callback, "page" to page, "size" to size)

    /** Unblocks [memberId] for the member whose public number is [roomNo] (the logged-in one). */
    fun removeFromBlacklist(roomNo: String, memberId: String, callback: ApiCallback<Any?>) =
        request("blacklist/remove", Any::class.java, callback, "roomNo" to roomNo, "memberId" to memberId)

    /** Teen mode: [mode] 1 sets [password] and turns it on, 2 turns it off with the password. */
    fun setTeensPassword(mode: Int, password: String, callback: ApiCallback<Any?>) =
        request("teens/password", Any::class.java, callback, "mode" to mode, "password" to password)

    fun setAntiHarassment(enabled: Boolean, callback: ApiCallback<Any?>) =
        request("setting/antiHarassment", Any::class.java, callback, "enabled" to if (enabled) 1 else 0)

    fun getLatestVersion(callback: ApiCallback<AppVersionBean>) =
        request("app/latestVersion", AppVersionBean::class.java, callback)
    /** Completes a new account's profile (birthday in ms). Code 4023: the nickname is taken; the message is a free one like it. */
    fun register(gender: Int, avatar: String, nickname: String, birthday: Long, callback: ApiCallback<AwardGoldBean>) =
        request("account/register", AwardGoldBean::class.java, callback,
            "gender" to gender, "avatar" to avatar, "nickname" to nickname, "birthday" to birthday)

    fun taskList(callback: ApiCallback<List<TaskBean>>) =
        request("task/list", TypeToken.getParameterized(List::class.java, TaskBean::class.java).type, callback)

    internal fun <T> request(path: String, dataType: Type, callback: ApiCallback<T>, vararg params: Pair<String, Any?>) {
        val adapter = ApiRespListenerAdapter<T, BaseResponseBean<T>>(lifecycle, callback)
        val request = Requester.post(path, adapter.getCancelToken())
        params.forEach { (name, value) -> request.addParam(name, value) }
        request.start(TypeToken.getParameterized(BaseResponseBean::class.java, dataType).type, adapter)
    }
}

/** Logs in with an SMS code; accreditType 1 confirms a login the server asked to confirm (code 4022). */
fun AccountManager.loginBySms(phone: String, code: String, accreditType: Int, callback: ApiCallback<LoginDataBean>) =
    request("account/loginBySms", LoginDataBean::class.java, callback, "phone" to phone, "code" to code, "accreditType" to accreditType)
