package zyx.unico.sdk.basic

import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.hiquan.R

/** The app's base dialog fragment: untitled, transparent; subclasses shape the window in [onWindowCreated]. */
open class PureBaseDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_Light_NoTitle_Dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { onWindowCreated(it) }
    }

    /** Called with the dialog's window when it shows: set its size, gravity and animations here. */
    open fun onWindowCreated(win: Window) {}
}
