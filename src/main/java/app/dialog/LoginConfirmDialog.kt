package app.dialog

import androidx.appcompat.app.AlertDialog
import app.core.AppContext
import com.hiquan.R

/** Asks the member to confirm a login the server wants confirmed, on the screen on top. */
object LoginConfirmDialog {
    fun show(message: String?, onConfirm: () -> Unit) {
        val activity = AppContext.get().currentActivity() ?: return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.login_confirm_continue) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
