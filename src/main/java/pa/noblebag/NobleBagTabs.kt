/*
 * Builds labelled custom tabs for a TabLayout and links them both ways with a ViewPager. Each tab
 * view starts unselected: grey 14dp text with its underline hidden. A listener restyles tabs on
 * selection changes: dark 15dp text with the underline shown. setupTabs adds the tabs, registers
 * the listeners, then selects the first tab again so that its selected style is applied.
 */
package pa.noblebag

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R

/**
 * 顶部tab工具类
 */
object NobleBagTabs {

    fun setupTabs(
        tabLayout: TabLayout,
        viewPager: ViewPager,
        tabs: List<String>
    ) {
        // Clears tabs from any earlier setup, so tab indexes match the label indexes.
        tabLayout.removeAllTabs()
        
        var initialTab: TabLayout.Tab? = null
        tabs.forEachIndexed { index, label ->
            val tab = tabLayout.newTab()
            val tabView = createTabView(tabLayout, label)
            tab.customView = tabView
            
            if (index == 0) {
                initialTab = tab
            }
            
            // The first tab is selected as it is added, before the styling listener exists, so it
            // still looks unselected at this point.
            tabLayout.addTab(tab, index == 0)
        }
        
        tabLayout.addOnTabSelectedListener(TabSelectedListener())

        // Two-way link: swiping the pager moves the tab selection, and tapping a tab moves the
        // pager to the same index. Labels must therefore follow the pager's page order.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        // The first tab is already selected, so this fires onTabReselected, which gives it the
        // selected style. With an empty list, no tab is styled.
        initialTab?.let { tabLayout.selectTab(it) }
    }

    /**
     * 创建自定义tab视图
     */
    private fun createTabView(parent: ViewGroup, label: String): View {
        // Inflated with no parent, so the layout's root layout parameters are not applied, and the
        // TabLayout sizes the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.noble_bag_tab_item, null)
        val titleView = view.findViewById<TextView>(R.id.text)
        titleView.text = label
        
        // 未选中颜色
        titleView.setTextColor(0xFF939393.toInt())
        // Matches styleUnselected, so a new tab looks the same as one that has lost its selection.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        view.findViewById<View>(R.id.tabLine).visibility = View.INVISIBLE
        
        return view
    }

    private fun styleSelected(tab: TabLayout.Tab?) {
        tab?.customView?.let { customView ->
            val titleView = customView.findViewById<TextView>(R.id.text)
            // 选中颜色
            titleView.setTextColor(0xFF323333.toInt())
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            titleView.invalidate()
            customView.findViewById<View>(R.id.tabLine).visibility = View.VISIBLE
        }
    }

    private fun styleUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.let { customView ->
            val titleView = customView.findViewById<TextView>(R.id.text)
            // 未选中颜色
            titleView.setTextColor(0xFF939393.toInt())
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            titleView.invalidate()
            customView.findViewById<View>(R.id.tabLine).visibility = View.INVISIBLE
        }
    }

    /**
     * 内部类：Tab选择监听器
     */
    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            styleSelected(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            styleUnselected(tab)
        }

        /**
         * Reselection applies the selected style again; setupTabs relies on this to style the
         * first tab.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {
            styleSelected(tab)
        }
    }
}
