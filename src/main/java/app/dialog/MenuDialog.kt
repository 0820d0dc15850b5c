package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A list of actions; tapping one closes the list and runs it. */
class MenuDialog private constructor() {
    class Builder(private val context: Context) {
        private val items = ArrayList<Pair<String, (DialogInterface, Int) -> Unit>>()

        fun addItem(text: String, onItemClick: (DialogInterface, Int) -> Unit) = apply { items.add(text to onItemClick) }

        fun create(): Dialog = AlertDialog.Builder(context)
            .setItems(items.map { it.first }.toTypedArray()) { dialog, which -> items[which].second(dialog, which) }
            .create()
    }
}
