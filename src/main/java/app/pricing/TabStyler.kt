/*
 * Builds custom-view tabs in a TabLayout from a list of string resource ids and keeps them in step
 * with a ViewPager. setupTabs inflates each tab through createTabView in the unselected style and
 * registers a listener that restyles tabs as the selection changes. It then links swiping and tab
 * clicks in both directions. Finally it selects the first tab so that tab takes on the selected
 * look.
 */
package app.pricing

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import zyx.unico.sdk.tools.Util

class TabStyler {
    private fun styleUnselectedTab(tab: TabLayout.Tab?) {
        tab?.customView?.let { customView ->
            val tv = customView.findViewById<TextView>(R.id.text)
            tv.setTextColor(Util.parseColor("#696969"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tv.invalidate()
            // INVISIBLE rather than GONE keeps the indicator's space, so the label does not shift
            // between states.
            customView.findViewById<View>(R.id.vIndicator).visibility = View.INVISIBLE
        }
    }

    fun setupTabs(tabLayout: TabLayout, viewPager: ViewPager, tabs: List<Int>) {
        viewPager.adapter?.notifyDataSetChanged()
        tabLayout.removeAllTabs()
        var firstTab: TabLayout.Tab? = null

        tabs.forEachIndexed { idx, tabResId ->
            val tab = tabLayout.newTab()
            tab.setCustomView(createTabView(tabLayout, tabResId))
            if (idx == 0) firstTab = tab
            // The first tab is selected while it is added, before the styling listener exists, so
            // it is not styled here.
            tabLayout.addTab(tab, idx == 0)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                styleUnselectedTab(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                styleSelectedTab(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                styleSelectedTab(tab)
            }
        })

        // Page swipes move the tab selection, and tab clicks move the page.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        // The first tab is already selected, so selectTab fires onTabReselected, which applies the
        // selected style now that the listener is registered. An empty tabs list leaves firstTab
        // null and skips this step.
        firstTab?.let { f ->
            tabLayout.selectTab(f)
        }
    }

    private fun styleSelectedTab(tab: TabLayout.Tab?) {
        tab?.customView?.let { customView ->
            val tv = customView.findViewById<TextView>(R.id.text)
            tv.setTextColor(Util.parseColor("#FF5475"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tv.invalidate()
            customView.findViewById<View>(R.id.vIndicator).setBackgroundResource(R.drawable.shape_ff5475_2)
            customView.findViewById<View>(R.id.vIndicator).visibility = View.VISIBLE
        }
    }

    fun createTabView(parent: ViewGroup, tab: Int): View {
        val inflater = LayoutInflater.from(parent.context)
        // Inflating with a null parent drops the root's layout params, so the TabLayout sizes the
        // custom view.
        val view = inflater.inflate(R.layout.item_tab_custom_1, null)
        val tv = view.findViewById<TextView>(R.id.text)
        tv.text = parent.context.getString(tab)
        tv.setTextColor(Util.parseColor("#696969"))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        return view
    }
}
