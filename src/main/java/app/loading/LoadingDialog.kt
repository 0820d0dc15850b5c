/*
 * Builds a dialog holding only a spinner. It ignores back presses unless setCancelable(true) is
 * called on the builder before build, because build reads the stored flag.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.hiquan.R

/** A modal spinner shown while a call is under way. */
class LoadingDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_NoShadow_Dialog) {

    class LoadingDialogBuilder(private val context: Context) {
        private var cancelable = false

        fun build() = LoadingDialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
        }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    }
}
