/*
 * Shows a PopupMenu of six months, newest first, with the selected one checked. Tapping an item
 * gives the listener its months-back index and its label. The builder holds the listener and the
 * selection until show.
 */
package common.picker

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import java.util.Calendar

/** A menu under an anchor that picks one of the last six months: (months back, label). */
class MonthPicker private constructor() {
    class Builder(private val context: Context) {
        private var listener: (Pair<Int, String>) -> Unit = {}
        private var selected = 0

        fun setOnMonthSelectedListener(listener: (Pair<Int, String>) -> Unit) = apply { this.listener = listener }

        fun setSelectedMonth(monthType: Int) = apply { selected = monthType }

        fun show(anchor: View) {
            val popup = PopupMenu(context, anchor)
            val labels = (0 until 6).map { label(it) }
            // Each item's id and order both equal its months-back index, which the click handler
            // uses to look up the label.
            labels.forEachIndexed { i, text -> popup.menu.add(0, i, i, text).isChecked = i == selected }
            // Makes the group single-choice, so only one check mark shows.
            popup.menu.setGroupCheckable(0, true, true)
            popup.setOnMenuItemClickListener { item ->
                listener(item.itemId to labels[item.itemId])
                true
            }
            popup.show()
        }

        /**
         * From two months back on, the label counts back from now. For example, in March, 3 back
         * lands in December of the year before, and MONTH + 1 turns the zero-based month into
         * 1-12.
         */
        private fun label(monthsBack: Int): String = when (monthsBack) {
            0 -> "本月"
            1 -> "上月"
            else -> Calendar.getInstance().apply { add(Calendar.MONTH, -monthsBack) }.let {
                "${it.get(Calendar.YEAR)}年${it.get(Calendar.MONTH) + 1}月"
            }
        }
    }
}
