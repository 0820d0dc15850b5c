package app.tab

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** Joins a tab bar to a ViewPager: a tab per page, titled by [titles] (string ids), selecting and following the pages. */
object TabHelper {
    fun bind(tab: TabLayout, viewPager: ViewPager, titles: List<Int>) {
        tab.setupWithViewPager(viewPager)
        viewPager.addOnAdapterChangeListener { _, _, _ ->
            titles.forEachIndexed { i, title -> tab.getTabAt(i)?.text = tab.context.getString(title) }
        }
    }
}
