/*
 * The outer class cannot be made. Callers chain the Builder's setters, each of which passes
 * straight to an AndroidX AlertDialog.Builder and returns the same Builder, and then call create.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A message dialog with a title, a message and up to two buttons. */
class CommonDialog private constructor() {
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(title: String?) = apply { builder.setTitle(title) }

        fun setMessage(message: String?) = apply { builder.setMessage(message) }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?) = apply { builder.setNegativeButton(text, listener) }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?) = apply { builder.setPositiveButton(text, listener) }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        /**
         * Each call builds a new dialog from the settings made so far; the dialog is not shown
         * yet.
         */
        fun create(): Dialog = builder.create()
    }
}
