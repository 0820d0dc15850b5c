package app.gift

import com.jiandanlangman.requester.Requester
import common.api.ResponseListener

/** Keeps the gift panel's server calls under way, so that a closing panel can drop them. */
object GiftMonitor {
    private val calls = LinkedHashSet<Any>()

    /** Records a call of the panel by its cancel token. */
    fun watch(listener: ResponseListener<*>) {
        calls.add(listener.getCancelToken())
    }

    /** The panel closes: calls still under way are cancelled and their answers dropped. */
    fun stop() {
        calls.forEach { Requester.cancelAll(it) }
        calls.clear()
    }
}
