/*
 * Turns a Requester response into ApiCallback calls and ties the request's lifetime to an optional
 * Lifecycle. The constructor attaches itself to the listener, then on the main thread either
 * cancels at once if the lifecycle is already destroyed or watches it until ON_DESTROY. Once
 * destroyed is set, by the lifecycle or by cancel(), invoke drops every response.
 */
package zyx.unico.sdk.basic.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.jiandanlangman.requester.ErrorCode
import com.jiandanlangman.requester.Requester
import com.jiandanlangman.requester.Response

import app.api.ApiCallback
import common.api.ResponseListener

import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.tools.Util

class ApiRespListenerAdapter<T, R: BaseResponseBean<T>>(private val lifecycle: Lifecycle?, val listener: ApiCallback<T>): ResponseListener<R> {

    /**
     * The listener object itself is the cancel token: cancelAll uses it, and getCancelToken
     * returns the same object.
     */
    private val cancelToken: Any = listener
    var destroyed = false
        private set

    init {
        listener.attach(this)
        lifecycle?.run {
            // The check runs on the main thread, so destroyed stays false until that posted block
            // has run.
            Util.runOnMain {
                if(currentState == Lifecycle.State.DESTROYED) {
                    destroyed = true
                    Requester.cancelAll(cancelToken)
                } else addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            destroyed = true
                            Requester.cancelAll(cancelToken)
                            // The observer removes itself after the first ON_DESTROY.
                            this@run.removeObserver(this)
                        }
                    }
                })
            }
        }
    }

    override fun invoke(it: Response<R>) {
        if(destroyed)
            return
        // CUSTOM_ERROR responses are still handled as a parsed body. listener.invoke receives the
        // raw bean before onSuccess or onFailure.
        if(it.requestErrorCode == ErrorCode.NO_ERROR || it.requestErrorCode == ErrorCode.CUSTOM_ERROR) {
            listener.invoke(it.parsedData)
            // Code 0 means success. Any other code becomes a ServerException that carries the
            // server's code and message.
            if(it.parsedData.code == 0) {
                val data = it.parsedData.data
                if(null != data) {
                    listener.onSuccess(data)
                } else {
                    // onSuccess(null) can throw a NullPointerException when the callback expects
                    // non-null data, and the catch sends that to onFailure instead.
                    try {
                        listener.onSuccess(null)
                    }
                    catch (e: NullPointerException) {
                        listener.onFailure(e)
                        e.printStackTrace()
                    }
                }
            } else listener.onFailure(ServerException(it.parsedData.code, it.parsedData.message))
        } else {
            // A transport failure with no throwable gets one built from the error code's text.
            val error = it.error ?: Throwable(it.requestErrorCode.toString())
            error.printStackTrace()
            listener.onFailure(error)
        }
    }

    /**
     * Marks the adapter destroyed as well as cancelling, so a response that arrives anyway is
     * ignored.
     */
    fun cancel() {
        destroyed = true
        Requester.cancelAll(cancelToken)
    }

    override fun getCancelToken(): Any = cancelToken

}
