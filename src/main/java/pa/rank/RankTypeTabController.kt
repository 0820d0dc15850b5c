/*
 * Builds a TabLayout of custom tab views from a list of RankTypeInfo, links it both ways with a
 * ViewPager, and restyles each tab as it gains or loses selection. setupTabs clears old tabs and
 * adds one per item with the first one selected. It then attaches the styling listener and the two
 * sync listeners, and finally reselects tab 0 so that the listener styles it. The selected style
 * has white bold text and a visible indicator, and the unselected style has light text and a
 * hidden indicator.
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
import zyx.unico.sdk.bean.RankTypeInfo
import zyx.unico.sdk.tools.Util

object RankTypeTabController {
    fun setupTabs(tabLayout: TabLayout, viewPager: ViewPager, tabs: List<RankTypeInfo>) {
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
            // The styling listener is not attached yet, so selecting tab 0 here leaves its initial
            // look unstyled.
            tabLayout.addTab(tab, index==0)
        }
        tabLayout.addOnTabSelectedListener(RankTypeTabListener())
        // 关联ViewPager
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // 设置第一个Tab为选中状态
        selectedTab?.let {
            // Tab 0 is already selected, so this call is delivered as a reselect, which applies
            // the selected style. With an empty list, nothing is selected.
            tabLayout.selectTab(it)
        }
    }

    private fun selectTab(tab: TabLayout.Tab?) {
        tab?.customView?.apply {
            findViewById<TextView>(R.id.text).apply {
                // 选中状态样式
                setTextColor(Util.parseColor("#FFFFFF"))
                // Fake bold changes only the Paint, which does not trigger a redraw by itself, so
                // the invalidate below is needed.
                paint.isFakeBoldText = true // 设置加粗
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                invalidate()
            }
            findViewById<View>(R.id.vIndicator).visibility = View.VISIBLE // 显示指示器
        }
    }

    private fun unselectTab(tab: TabLayout.Tab?) {
        tab?.customView?.apply {
            findViewById<TextView>(R.id.text).apply {
                // 未选中状态样式
                setTextColor(Util.parseColor("#FFDDBD"))
                paint.isFakeBoldText = false // 取消加粗
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                invalidate()
            }
            // INVISIBLE keeps the indicator's space, so the tab's size stays the same in both
            // states.
            findViewById<View>(R.id.vIndicator).visibility = View.INVISIBLE // 隐藏指示器
        }
    }

    private fun createTabView(parent: ViewGroup, tab: RankTypeInfo): View {
        // Tabs that have never been selected or unselected keep the indicator visibility and bold
        // state from the layout; only the text color and size are set here.
        val tabView = LayoutInflater.from(parent.context).inflate(R.layout.tab_rank_type, null)
        // 设置标签标题
        tabView.findViewById<TextView>(R.id.text).apply {
            text = tab.rankingTitle
            setTextColor(Util.parseColor("#FFDDBD"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f) // 设置标签大小
        }
        return tabView
    }

    /**
     * A reselect reapplies the selected style, which is how the initial tab gets styled.
     */
    class RankTypeTabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) = selectTab(tab)
        override fun onTabUnselected(tab: TabLayout.Tab?) = unselectTab(tab)
        override fun onTabReselected(tab: TabLayout.Tab?) = selectTab(tab)
    }
}
