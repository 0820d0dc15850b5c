package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jiandanlangman.requester.Requester
import com.jiandanlangman.requester.Response

/**
 * A request made through [AccountManager.post] whose caller reads the raw answer; bound to a
 * lifecycle, it is cancelled (and its listener not called) when that lifecycle is destroyed.
 */
class RawRequest internal constructor(private val request: Requester.Request, private val tag: Any) {

    fun lifecycle(owner: LifecycleOwner): RawRequest {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    Requester.cancelAll(tag)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
        return this
    }

    fun addParam(name: String, value: Any?): RawRequest {
        request.addParam(name, value)
        return this
    }

    fun <T> start(type: Class<T>, listener: (Response<T>) -> Unit) = request.start(type, listener)
}
