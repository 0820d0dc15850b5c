/*
 * Hands the ViewPager a fixed list of views, one per page.
 */
package app.base

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A ViewPager's pages made up front, one view each. */
class ViewPagesAdapter(val pages: List<View>) : PagerAdapter() {
    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * Adds the view only when it has no parent, since adding an attached view throws.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pages[position].also { if (it.parent == null) container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
