package zyx.unico.sdk.basic

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.core.AppContext

/**
 * Runtime permissions: [request] answers with one Boolean, at once when everything is granted,
 * else after the system asked the member on the current screen.
 */
object PermissionUtil {
    private val callbacks = HashMap<Long, (Boolean) -> Unit>()
    private var lastId = 0L

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(App.instance, permission) == PackageManager.PERMISSION_GRANTED

    fun request(lifecycle: Lifecycle, permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        if (permissions.all(::hasPermission)) return callback(true)
        val host = AppContext.get().currentActivity() as? FragmentActivity ?: return callback(false)
        val id = ++lastId
        callbacks[id] = { granted -> if (lifecycle.currentState != Lifecycle.State.DESTROYED) callback(granted) }
        host.supportFragmentManager.beginTransaction()
            .add(AskFragment().apply { arguments = Bundle().apply { putStringArray("permissions", permissions); putLong("id", id) } }, null)
            .commitAllowingStateLoss()
    }

    /** Asks the system for the permissions of one request, then hands the answer on and goes. */
    class AskFragment : Fragment() {
        private val ask = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            callbacks.remove(requireArguments().getLong("id"))?.invoke(result.isNotEmpty() && result.values.all { it })
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) ask.launch(requireArguments().getStringArray("permissions")!!)
        }
    }
}
