package app.sync

import android.content.Context
import android.content.Intent
import app.broadcast.BroadcastDispatcher

/** Tells the app's screens that the server's config has changed. */
object ConfigSync {
    const val ACTION_CONFIG_CHANGED = "actionConfigChanged"

    fun onConfigChanged(context: Context) {
        BroadcastDispatcher.getInstance(context).send(Intent(ACTION_CONFIG_CHANGED))
    }
}
