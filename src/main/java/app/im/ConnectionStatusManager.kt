package app.im

import android.os.Handler
import android.os.Looper
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus

/**
 * Hands the IM connection's status to any number of listeners (the kit takes one): a new listener
 * hears the current status at once, then every change, on the main thread.
 */
object ConnectionStatusManager {
    private val listeners = mutableListOf<(ConnectionStatus) -> Unit>()
    private val main = Handler(Looper.getMainLooper())

    init {
        RongIMClient.setConnectionStatusListener { status -> main.post { listeners.toList().forEach { it(status) } } }
    }

    fun addStatusListener(listener: (ConnectionStatus) -> Unit) {
        listeners += listener
        listener(RongIMClient.getInstance().currentConnectionStatus)
    }

    fun removeStatusListener(listener: (ConnectionStatus) -> Unit) {
        listeners -= listener
    }
}
