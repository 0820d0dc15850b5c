package zyx.unico.sdk.basic

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.core.AppContext

/**
 * Runtime permissions: [request] answers with one Boolean, at once when everything is granted,
 * else after RequestPermissionActivity asked the member. An answer that comes after the
 * requester's lifecycle ended is dropped.
 */
object PermissionUtil {
    private val callbacks = HashMap<Long, (Boolean) -> Unit>()
    private var lastId = 0L

    fun hasPermission(permission: String): Boolean =
        PermissionChecker.checkSelfPermission(App.instance, permission) == PackageManager.PERMISSION_GRANTED

    fun request(lifecycle: Lifecycle, permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        if (permissions.all { PermissionChecker.checkSelfPermission(App.instance, it) == PackageManager.PERMISSION_GRANTED }) {
            callback(true)
            return
        }
        val id = ++lastId
        callbacks[id] = callback
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) callbacks.remove(id)
        })
        val host = AppContext.get().currentActivity()
        val intent = Intent(host ?: App.instance, RequestPermissionActivity::class.java)
            .putExtra("permissions", permissions)
            .putExtra("callbackId", id)
        if (host == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        (host ?: App.instance).startActivity(intent)
    }

    /** Hands the answer of request [callbackId] to its callback (once). */
    fun notifyResult(callbackId: Long, granted: Boolean) {
        callbacks.remove(callbackId)?.invoke(granted)
    }
}
