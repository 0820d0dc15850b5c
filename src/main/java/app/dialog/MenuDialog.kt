package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AlertDialog

/** A list of actions; tapping one closes the list and runs it. */
class MenuDialog private constructor() {
    class Builder(private val context: Context) {
        private val items = ArrayList<Pair<CharSequence, (DialogInterface, Int) -> Unit>>()

        fun addItem(text: String, onItemClick: (DialogInterface, Int) -> Unit) = apply { items.add(text to onItemClick) }

        /** An item [title] followed by a tag [text] in its own style, e.g. "（限VIP）" in red. */
        fun addTaggedItem(title: String, text: CharSequence, onItemClick: (DialogInterface, Int) -> Unit) =
            apply { items.add(SpannableStringBuilder(title).append(text) to onItemClick) }

        fun create(): Dialog = AlertDialog.Builder(context)
            .setItems(items.map { it.first }.toTypedArray()) { dialog, which -> items[which].second(dialog, which) }
            .create()
    }
}
