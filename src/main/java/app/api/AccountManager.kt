package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.jiandanlangman.requester.Requester
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.basic.api.ApiRespListenerAdapter
import zyx.unico.sdk.bean.AwardGoldBean
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.bean.TaskBean
import zyx.unico.sdk.bean.VirtualCheckSceneBean
import java.lang.reflect.Type

/**
 * The app's API: every server call goes through here. Calls made through an instance bound to a
 * lifecycle owner are cancelled when it is destroyed.
 */
class AccountManager private constructor(private val lifecycle: Lifecycle?) {

    companion object {
        fun getInstance(owner: Any? = null) = AccountManager((owner as? LifecycleOwner)?.lifecycle)
    }

    fun sendSmsCode(phone: String, areaCode: String, type: Int, callback: ApiCallback<Any?>) =
        request("account/sendSmsCode", Any::class.java, callback, "phone" to phone, "areaCode" to areaCode, "type" to type)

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

    /** The scene chosen for the AI chat with member [targetId]. */
    fun checkScene(targetId: Int, callback: ApiCallback<VirtualCheckSceneBean>) =
        request("virtual/checkScene", VirtualCheckSceneBean::class.java, callback, "targetId" to targetId)

    /** Chooses scene [sceneId] for the AI chat [vId]. */
    fun confirmScene(vId: Int, sceneId: Int, callback: ApiCallback<Any?>) =
        request("virtual/confirmScene", Any::class.java, callback, "vId" to vId, "sceneId" to sceneId)
}

/** Logs in with an SMS code; accreditType 1 confirms a login the server asked to confirm (code 4022). */
fun AccountManager.loginBySms(phone: String, code: String, accreditType: Int, callback: ApiCallback<LoginDataBean>) =
    request("account/loginBySms", LoginDataBean::class.java, callback, "phone" to phone, "code" to code, "accreditType" to accreditType)
