package app.widget

import android.widget.ListView

/** Scroll state of a ListView. */
object ListScrollHelper {
    /** Whether [list] shows its very top: no rows, or the first row fully in view. */
    fun isAtTop(list: ListView): Boolean =
        list.childCount == 0 || (list.firstVisiblePosition == 0 && list.getChildAt(0).top >= list.paddingTop)
}
