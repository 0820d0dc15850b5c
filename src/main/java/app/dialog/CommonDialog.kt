package app.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The app's message dialog: an optional title, a message and up to two buttons. */
class CommonDialog private constructor(context: Context) : AlertDialog(context) {

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var negative: Pair<CharSequence, DialogInterface.OnClickListener?>? = null
        private var positive: Pair<CharSequence, DialogInterface.OnClickListener?>? = null
        private var cancelable = true

        fun setTitle(title: CharSequence?): Builder = apply { this.title = title }

        fun setMessage(message: CharSequence?): Builder = apply { this.message = message }

        /** A tap on a button runs its listener and closes the dialog. */
        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?): Builder =
            apply { negative = text to listener }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?): Builder =
            apply { positive = text to listener }

        /** Whether back and a tap outside close the dialog. */
        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        fun create(): CommonDialog = CommonDialog(context).also { dialog ->
            title?.let { dialog.setTitle(it) }
            message?.let { dialog.setMessage(it) }
            negative?.let { (text, listener) -> dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener) }
            positive?.let { (text, listener) -> dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener) }
            dialog.setCancelable(cancelable)
        }
    }
}
