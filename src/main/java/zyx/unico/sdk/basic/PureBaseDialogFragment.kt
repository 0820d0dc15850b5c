package zyx.unico.sdk.basic

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The app's base dialog fragment. */
open class PureBaseDialogFragment : DialogFragment() {
    /** Whether back and outside taps close the dialog. */
    open val cancelable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelable
    }

    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)
}
