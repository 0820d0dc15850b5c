package zyx.unico.sdk.basic

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The app's base dialog fragment; subclasses shape the window in [onWindowCreated]. */
open class PureBaseDialogFragment : DialogFragment() {
    /** Whether back and outside taps close the dialog. */
    open val cancelable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelable
    }

    /** Shows this as a dialog; a null manager (no host screen) shows nothing. */
    fun show(manager: FragmentManager?) {
        manager ?: return
        show(manager, javaClass.simpleName)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { onWindowCreated(it) }
    }

    /** Called with the dialog's window when it shows: set its size, gravity and animations here. */
    open fun onWindowCreated(win: Window) {}
}
