/*
 * Builds an AlertDialog holding a single-line EditText filled with the default text, plus a cancel
 * button and a confirm button. Confirm hands the listener the trimmed input.
 */
package common.dialog

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.hiquan.R

/** A dialog that asks for one line of text. */
object Pop {
    interface OnConfirmListener {
        fun onConfirm(data: String)
    }

    class Builder(private val context: Context) {
        private var defaultText = ""
        private var confirmText = ""
        private var listener: OnConfirmListener? = null

        fun setDefaultText(text: String) = apply { defaultText = text }

        fun setConfirmButton(text: String, listener: OnConfirmListener) = apply {
            confirmText = text
            this.listener = listener
        }

        fun create(): AlertDialog {
            val input = EditText(context)
            input.setSingleLine()
            input.setText(defaultText)
            // Puts the cursor after the default text, so typing continues it.
            input.setSelection(defaultText.length)
            // Cancel has a null listener, so it only closes the dialog. With no confirm listener
            // set, confirm also only closes it.
            return AlertDialog.Builder(context)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(confirmText) { _, _ -> listener?.onConfirm(input.text.toString().trim()) }
                .create()
        }
    }
}
