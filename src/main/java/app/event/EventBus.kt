package app.event

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zyx.unico.sdk.tools.Util

/** App-wide events: an event for [key] (a member, a screen…) with an optional value, sent in-app. */
object EventBus {
    const val ACTION = "app.event.EventBus"

    fun post(key: Any?, value: Any?) {
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(
            Intent(ACTION).putExtra("key", key?.toString()).putExtra("value", value?.toString())
        )
    }
}
