/*
 * Builds a TabLayout of custom tab views from a list of RankChildInfo, links it both ways with a
 * ViewPager, and restyles each tab's text as it gains or loses selection. setupTabs clears old
 * tabs, adds one per item with the first one selected, and then registers the styling listener and
 * the two sync listeners. Selected tabs get solid red text on a background drawable, and
 * unselected tabs get translucent red text with no background.
 */
package pa.rank

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import zyx.unico.sdk.bean.RankChildInfo
import zyx.unico.sdk.tools.Util

object RankChildTabController {
    fun setupTabs(tabLayout: TabLayout, viewPager: ViewPager, tabs: List<RankChildInfo>) {
        // 先清除现有标签项
        tabLayout.removeAllTabs()
        var selectedTab: TabLayout.Tab? = null
        // 为每项数据添加标签
        tabs.forEachIndexed { index, info ->
            val tab = tabLayout.newTab()
            tab.customView = createTabView(tabLayout, info) // 创建自定义标签
            if (index == 0) {
                selectedTab = tab
            }
            // Tab 0 is selected as it is added, but the styling listener is not attached yet, so
            // its selected style is not applied here.
            tabLayout.addTab(tab, index==0)
        }
        tabLayout.addOnTabSelectedListener(RankChildTabListener())
        // 关联ViewPager
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // 设置第一个Tab为选中状态
        selectedTab?.let {
            // Tab 0 is already selected, so this call reaches the listener as a reselect, which
            // applies the selected style. With an empty list, no tab is selected.
            tabLayout.selectTab(it)
        }
    }

    /**
     * Text size is 14 dp in both states, so only the color and background change between them.
     */
    private fun selectTab(tab: TabLayout.Tab?) {
        tab?.customView?.apply {
            findViewById<TextView>(R.id.text).apply {
                // 选中状态样式
                setTextColor(Util.parseColor("#FF2828"))
                setBackgroundResource(R.drawable.shape_ffffff_30)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                invalidate()
            }
        }
    }

    private fun unselectTab(tab: TabLayout.Tab?) {
        tab?.customView?.apply {
            findViewById<TextView>(R.id.text).apply {
                // 未选中状态样式
                setTextColor(Util.parseColor("#99FF2828"))
                setBackgroundResource(R.color.transparent)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                invalidate()
            }
        }
    }

    private fun createTabView(parent: ViewGroup, tab: RankChildInfo): View {
        // The view is inflated without a parent; TabLayout places it as the tab's custom view.
        val tabView = LayoutInflater.from(parent.context).inflate(R.layout.tab_rank_child, null)
        // 设置标签标题
        tabView.findViewById<TextView>(R.id.text).apply {
            text = tab.rankingTitle
            setTextColor(Util.parseColor("#FF2828"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f) // 设置标签大小
        }
        return tabView
    }

    /**
     * A reselect reapplies the selected style. This is the path by which the initial tab gets
     * styled.
     */
    class RankChildTabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) = selectTab(tab)
        override fun onTabUnselected(tab: TabLayout.Tab?) = unselectTab(tab)
        override fun onTabReselected(tab: TabLayout.Tab?) = selectTab(tab)
    }
}
