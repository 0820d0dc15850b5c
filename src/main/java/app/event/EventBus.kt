package app.event

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zyx.unico.sdk.tools.Util

/** App-wide events, sent in-app: messages to send to a chat member, for the open chat that sends them. */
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
}
