/*
 * Wraps LocalBroadcastManager, so intents sent here reach only receivers registered in this
 * process.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Broadcasts inside the app. */
class BroadcastDispatcher private constructor(private val manager: LocalBroadcastManager) {
    companion object {
        /**
         * Each call makes a new wrapper, but getInstance returns the one process-wide manager, so
         * all wrappers share receivers.
         */
        fun getInstance(context: Context) = BroadcastDispatcher(LocalBroadcastManager.getInstance(context))
    }

    fun send(intent: Intent) = manager.sendBroadcast(intent)

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)
}
