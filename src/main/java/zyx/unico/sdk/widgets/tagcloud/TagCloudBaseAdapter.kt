package zyx.unico.sdk.widgets.tagcloud

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Gives a [TagCloudView] its item views and how each looks by its depth in the cloud. */
abstract class TagCloudBaseAdapter {
    private var onChanged: () -> Unit = {}

    abstract fun getCount(): Int

    abstract fun createItemView(context: Context, position: Int, parent: ViewGroup): View

    /** Styles [view] for its depth [index]: 0 at the back of the cloud, 1 at the front. */
    abstract fun getPageView(view: View?, position: Int, index: Float)

    open fun getItemViewType(position: Int): Int = 0

    fun notifyDataSetChanged() = onChanged()

    internal fun setOnDataSetChanged(listener: () -> Unit) {
        onChanged = listener
    }
}
