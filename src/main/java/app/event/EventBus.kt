package app.event

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zyx.unico.sdk.tools.Util

/** App-wide events, sent in-app: messages to send to a chat member, for the open chat that sends them; events about a member. */
object EventBus {
    const val ACTION_SEND_MESSAGE = "app.event.EventBus.sendMessage"

    /** A picture to send: its id in the member's album (0 for one from the device), its address, its type. */
    data class Item(val id: Int, val url: String, val type: Int)

    /** Asks the open chat with [targetId] to send [items] as messages of [type] (3: pictures). */
    fun sendMessage(type: Int, targetId: Int, items: List<Item>) {
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(
            Intent(ACTION_SEND_MESSAGE).putExtra("type", type).putExtra("targetId", targetId)
                .putStringArrayListExtra("urls", ArrayList(items.map { it.url }))
        )
    }

    const val ACTION = "app.event.EventBus"

    /** An event for [key] (a member, a screen…) with an optional value. */
    fun post(key: Any?, value: Any?) {
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(
            Intent(ACTION).putExtra("key", key?.toString()).putExtra("value", value?.toString())
        )
    }
}
