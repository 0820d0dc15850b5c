package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.jiandanlangman.requester.Requester
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.basic.api.ApiRespListenerAdapter
import zyx.unico.sdk.bean.ChargeDataBean
import zyx.unico.sdk.bean.GiftListBean
import zyx.unico.sdk.bean.HyGiftBean
import zyx.unico.sdk.bean.LoginDataBean
import java.lang.reflect.Type

/**
 * The app's API: every server call goes through here. Calls made through an instance bound to a
 * lifecycle owner are cancelled when it is destroyed.
 */
class AccountManager private constructor(private val lifecycle: Lifecycle?) {

    companion object {
        fun getInstance(owner: Any? = null) = AccountManager((owner as? LifecycleOwner)?.lifecycle)

        /** A raw request to [path], started with [tag]; its caller reads the whole answer itself. */
        fun post(path: String, tag: Any) = RawRequest(Requester.post(path, tag), tag)
    }

    fun sendSmsCode(phone: String, areaCode: String, type: Int, callback: ApiCallback<Any?>) =
        request("account/sendSmsCode", Any::class.java, callback, "phone" to phone, "areaCode" to areaCode, "type" to type)

    /** The member's backpack gifts, for the gift panel of scene [refer]. */
    fun getBackpackGifts(refer: Int, callback: ApiCallback<List<GiftListBean>>) =
        request("gift/backpack", TypeToken.getParameterized(List::class.java, GiftListBean::class.java).type, callback, "refer" to refer)

    /** Sends [count] of the backpack gift [giftId] to member [targetId]; answers the count left. */
    fun sendBackpackGift(targetId: Int, giftId: Int, count: Int, refer: Int, source: Int, callback: ApiCallback<Int>) =
        request("gift/sendBackpackGift", Int::class.javaObjectType, callback,
            "targetId" to targetId, "giftId" to giftId, "count" to count, "refer" to refer, "source" to source)

    /** The member's time-limited gift offer, or none. */
    fun requestHyGift(callback: ApiCallback<HyGiftBean?>) = request("gift/hyGift", HyGiftBean::class.java, callback)

    /** The member's wallet: coins and yellow diamonds. */
    fun getChargeData(callback: ApiCallback<ChargeDataBean>) = request("charge/getChargeData", ChargeDataBean::class.java, callback)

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
