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

    /** Tracks a dialog button by its role (positive, negative, ...). */
    fun trackDialogClick(dialog: DialogInterface, which: Int) {
        Analytics.track("dialogClick", which.toString())
    }

    /** Tracks an input gaining ([hasFocus]) or losing focus. */
    fun track(view: View, hasFocus: Boolean) {
        val name = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        Analytics.track("focus", "$name $hasFocus")
    }
}
