package zyx.unico.sdk.basic

import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The app's base dialog fragment; placed in a container it is a plain page. */
open class PureBaseDialogFragment : DialogFragment() {

    /** Called with the dialog's window once it shows, to set its gravity, size and animations. */
    open fun onWindowCreated(win: Window) {}

    override fun onStart() {
        super.onStart()
        if (showsDialog) dialog?.window?.let { onWindowCreated(it) }
    }

    /** Shows this as a dialog; a null manager (no host screen) shows nothing. */
    fun show(manager: FragmentManager?) {
        manager ?: return
        show(manager, javaClass.simpleName)
    }
}
