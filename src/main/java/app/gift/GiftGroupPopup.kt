/*
 * Shows a gift's counts as a popup just above an anchor view: the Builder gathers the groups and a
 * listener, and show builds, measures and places the popup. A tapped row hands its count to the
 * listener and closes the popup. Since it is focusable and touchable outside, a tap elsewhere also
 * closes it.
 */
package app.gift

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import zyx.unico.sdk.bean.GiftListBean

/** The count picker of the gift panel: one row per count the gift offers, shown above the anchor. */
class GiftGroupPopup private constructor(context: Context, groups: List<GiftListBean.GiftGroup>, onCount: (Int) -> Unit) :
    PopupWindow(context) {

    init {
        val density = context.resources.displayMetrics.density
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            groups.forEach { group ->
                addView(TextView(context).apply {
                    // A group with no name shows its count alone, e.g. "10".
                    text = if (group.name.isNullOrEmpty()) "${group.count}" else "${group.count} ${group.name}"
                    setTextColor(Color.DKGRAY)
                    setPadding((16 * density).toInt(), (8 * density).toInt(), (16 * density).toInt(), (8 * density).toInt())
                    setOnClickListener {
                        onCount(group.count)
                        dismiss()
                    }
                })
            }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    class Builder(private val context: Context) {
        private var groups: List<GiftListBean.GiftGroup> = emptyList()
        private var onCount: (Int) -> Unit = {}

        fun setOnCountSelected(listener: (Int) -> Unit) = apply { onCount = listener }

        fun setGroups(groups: List<GiftListBean.GiftGroup>) = apply { this.groups = groups }

        fun show(anchor: View): GiftGroupPopup = GiftGroupPopup(context, groups, onCount).also {
            // The popup is not laid out yet, so it is measured here. Otherwise measuredHeight
            // would still be 0 and the popup would cover the anchor.
            it.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // A drop-down sits below the anchor. Lifting it by the anchor's height plus its own
            // puts its bottom at the anchor's top, e.g. an anchor of 40 px and rows of 200 px give
            // -240.
            it.showAsDropDown(anchor, 0, -anchor.height - it.contentView.measuredHeight, Gravity.START)
        }
    }
}
