package app.sync

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Tells the app's screens that the server config changed, as a local broadcast. */
object ConfigSync {
    const val ACTION_CONFIG_CHANGED = "actionConfigChanged"

    fun onConfigChanged(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_CONFIG_CHANGED))
    }
}
