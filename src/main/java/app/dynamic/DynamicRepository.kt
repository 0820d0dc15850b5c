package app.dynamic

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.AccountManager
import app.api.ApiCallback
import app.api.publishDynamic
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.tools.Util

/**
 * Publishing posts. [callback] gets the server's code (0 published, -1 no answer); a refusal shows
 * the server's message, and a published post is broadcast ("actionDynamicPublish") so the feeds reload.
 */
object DynamicRepository {
    private val recordPath = MutableLiveData<String?>()

    /** The path of a video just recorded for a post, or null. */
    fun recordVideoPath(): MutableLiveData<String?> = recordPath

    /** A post of [type] 0 with pictures [urls] ("url#w#h" joined by ","). */
    fun publish(activity: Activity, type: Int, content: String, urls: String, callback: (Int) -> Unit) =
        send(activity, type, content, urls, null, null, null, callback)

    /** A text post (type 2). */
    fun publish(activity: Activity, type: Int, content: String, callback: (Int) -> Unit) =
        send(activity, type, content, null, null, null, null, callback)

    /** A video post (type 1): the video and its cover, each "url#w#h", and where it was taken ([position], may be empty). */
    fun publishVideo(activity: Activity, type: Int, content: String, position: String, videoUrl: String, coverUrl: String, callback: (Int) -> Unit) =
        send(activity, type, content, null, position, videoUrl, coverUrl, callback)

    private fun send(activity: Activity, type: Int, content: String, urls: String?, position: String?, videoUrl: String?, coverUrl: String?, callback: (Int) -> Unit) {
        AccountManager.getInstance(activity).publishDynamic(type, content, urls, position, videoUrl, coverUrl, object : ApiCallback<Any?>() {
            private var code = -1

            override fun invoke(response: BaseResponseBean<Any?>) {
                code = response.code
            }

            override fun onSuccess(data: Any?) {
                LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(Intent("actionDynamicPublish"))
                callback(0)
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                callback(code)
            }
        })
    }
}
