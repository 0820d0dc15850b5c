package app.widget

import android.content.Context
import android.view.View
import android.widget.PopupMenu

/** The host's popup on a member: 1 manage the member, 2 report them; a tap hands the item's number on. */
class ManagePopup private constructor() {
    class Builder(private val context: Context) {
        private var onItemClick: (Int) -> Unit = {}

        fun onItemClick(onItemClick: (Int) -> Unit) = apply { this.onItemClick = onItemClick }

        fun show(anchor: View) = PopupMenu(context, anchor).apply {
            menu.add(0, 1, 0, "管理")
            menu.add(0, 2, 1, "举报")
            setOnMenuItemClickListener { item ->
                onItemClick(item.itemId)
                true
            }
            show()
        }
    }
}
