package app.track

import android.content.DialogInterface
import android.view.View
import app.config.Analytics

/** Tracks taps on views by their id name. */
object ClickTracker {
    fun trackClick(view: View) {
        val name = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        Analytics.track("click", name)
    }

    /** A tap on a dialog's button ([which]: the button or item). */
    fun trackDialogClick(dialog: DialogInterface, which: Int) {
        Analytics.track("dialog_click", which.toString())
    }
}
