/*
 * Builds TabLayout tabs with custom views from a list of title strings and links them both ways
 * with a ViewPager. The selected tab's text turns gold and its underline shows. setupWithPager
 * clears the old tabs and adds one tab per title, marking the first as selected. It then registers
 * the styling listener and the two sync listeners. Last, it selects the first tab again so that
 * its selected style is applied. An empty title list leaves no tabs and nothing selected.
 */
package app.noble

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R

object NobleTabs {

    /**
     * Reselection also applies the selected style, because setupWithPager's final selectTab on the
     * already-selected first tab arrives as a reselect.
     */
    class NobleTabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) = styleSelected(tab)
        override fun onTabReselected(tab: TabLayout.Tab?) = styleSelected(tab)
        override fun onTabUnselected(tab: TabLayout.Tab?) = styleUnselected(tab)

    }

    fun setupWithPager(tabLayout: TabLayout, viewPager: ViewPager, tabs: List<String>) {
        tabLayout.removeAllTabs()
        // The first tab is remembered because addTab selects it before the styling listener
        // exists, so it would otherwise keep the unselected look.
        var selectedTab: TabLayout.Tab? = null
        for ((index, title) in tabs.withIndex()) {
            val newTab = tabLayout.newTab()
            newTab.setCustomView(createTabView(tabLayout, title))
            if (index == 0) selectedTab = newTab
            tabLayout.addTab(newTab, index == 0)
        }
        tabLayout.addOnTabSelectedListener(NobleTabSelectionListener())
        // Page swipes move the tab selection, and the next line makes tab taps move the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        selectedTab?.let { tabLayout.selectTab(it) }
    }

    fun createTabView(parent: ViewGroup, title: String): View {
        // Inflated with a null parent, so TabLayout supplies the layout params when the view is
        // set on the tab.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.noble_tab_item, null)
        val tvText = view.findViewById<TextView>(R.id.text)
        tvText.text = title
        tvText.setTextColor(0xFFAAAAAA.toInt())
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // INVISIBLE rather than GONE keeps the underline's space, so the tab height does not
        // change between states.
        view.findViewById<View>(R.id.tabLine).visibility = View.INVISIBLE
        return view
    }

    fun styleSelected(tab: TabLayout.Tab?) {
        tab?.customView?.let { view ->
            view.findViewById<TextView>(R.id.text).apply {
                setTextColor(0xFFF6CE8C.toInt())
                invalidate()
            }
            view.findViewById<View>(R.id.tabLine).visibility = View.VISIBLE
        }
    }

    /**
     * Restores the same colour and hidden underline that createTabView sets, so unselected tabs
     * look like fresh ones.
     */
    fun styleUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.let { view ->
            view.findViewById<TextView>(R.id.text).apply {
                setTextColor(0xFFAAAAAA.toInt())
                invalidate()
            }
            view.findViewById<View>(R.id.tabLine).visibility = View.INVISIBLE
        }
    }
}
