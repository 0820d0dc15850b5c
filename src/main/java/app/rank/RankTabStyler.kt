/*
 * Builds and styles the custom views of a ranking TabLayout and links the tabs to a ViewPager.
 * setupTabs records the item count, builds each tab through createTabView, and registers listeners
 * so selection switches a tab between applySelectedStyle and applyNormalStyle while pager and tabs
 * stay in step. Each style step first sets a built-in color and drawable, then overrides them with
 * non-empty RankStyleManager values. tabCount is shared state and must be set before createTabView
 * runs, because it decides whether tabs stretch to fill the width.
 */
package app.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.config.BubbleImageLoader
import app.style.RankStyleManager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import kotlin.math.max
import zyx.unico.sdk.bean.hd.GqRankDateInfo
import zyx.unico.sdk.tools.Util

/**
 * Manages the styling and setup of ranking tabs
 *
 * Responsibilities:
 * - Apply normal and selected state styles to tabs
 * - Create custom tab views
 * - Setup TabLayout with ViewPager synchronization
 */
class RankTabStyler {

    /**
     * Number of tabs being built; createTabView reads it to size each tab, and setupTabs sets it
     * before any view is created.
     */
    private var tabCount = 1

    /**
     * Applies the normal (unselected) style to a tab
     */
    fun applyNormalStyle(tab: TabLayout.Tab?) {
        // Does nothing for a null tab or for a tab without a custom view.
        tab?.customView?.let { view ->
            val text = view.findViewById<TextView>(R.id.text)
            text.setTextColor(Util.parseColor("#E594B8"))
            text.paint.isFakeBoldText = false
            text.invalidate()

            // The drawable is the fallback; the loader runs only when the style supplies a
            // non-empty image URL.
            val stateBg = view.findViewById<ImageView>(R.id.stateBg)
            stateBg.setBackgroundResource(R.drawable.shape_e3c89c_7)
            RankStyleManager.getStyle()?.rankTabNormalBg9?.takeIf { it.isNotEmpty() }?.let { url ->
                BubbleImageLoader.load(url, stateBg)
            }
            RankStyleManager.getStyle()?.rankTabNormalTextColor?.takeIf { it.isNotEmpty() }?.let { color ->
                text.setTextColor(Util.parseColor(color))
            }
        }
    }

    /**
     * Applies the selected style to a tab
     */
    fun applySelectedStyle(tab: TabLayout.Tab?) {
        tab?.customView?.let { view ->
            val text = view.findViewById<TextView>(R.id.text)
            text.setTextColor(Util.parseColor("#FFFBE6"))
            text.paint.isFakeBoldText = true
            text.invalidate()

            val stateBg = view.findViewById<ImageView>(R.id.stateBg)
            stateBg.setBackgroundResource(R.drawable.shape_ff5300_7)
            RankStyleManager.getStyle()?.rankTabSelectBg9?.takeIf { it.isNotEmpty() }?.let { url ->
                BubbleImageLoader.load(url, stateBg)
            }
            RankStyleManager.getStyle()?.rankTabSelectTextColor?.takeIf { it.isNotEmpty() }?.let { color ->
                text.setTextColor(Util.parseColor(color))
            }
        }
    }

    /**
     * Creates a custom tab view for a GqRankDateInfo item
     */
    fun createTabView(parent: ViewGroup, item: GqRankDateInfo): View {
        // Inflated without a parent, so the root gets no layout params from the XML unless the
        // branch below assigns them.
        val contentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.tab_girl_rank_gq_date, null)

        // Gives how many 54dp tabs fit in the screen width minus 32dp. For example, a 1080px
        // screen at density 3 gives (1080-96)/162 = 6.
        val count = (Util.screenWidth() - Util.dp2px(32)) / Util.dp2px(54)
        Util.log("provideCustomTab count $count")
        // Few tabs: stretch them to share the full width
        if (tabCount < count) {
            // On that screen 3 tabs give 3 < 6, so each tab is 984/3 = 328px wide, and max guards
            // against dividing by 0. With 6 or more tabs the params stay unset.
            val width = (Util.screenWidth() - Util.dp2px(32)) / max(1, tabCount)
            contentView.layoutParams = ViewGroup.LayoutParams(width, Util.dp2px(42))
        }

        val text = contentView.findViewById<TextView>(R.id.text)
        text.setTextColor(Util.parseColor("#E594B8"))
        text.paint.isFakeBoldText = false
        text.text = item.text

        val stateBg = contentView.findViewById<ImageView>(R.id.stateBg)
        stateBg.setBackgroundResource(R.drawable.shape_e3c89c_7)
        RankStyleManager.getStyle()?.rankTabNormalBg9?.takeIf { it.isNotEmpty() }?.let { url ->
            BubbleImageLoader.load(url, stateBg)
        }
        RankStyleManager.getStyle()?.rankTabNormalTextColor?.takeIf { it.isNotEmpty() }?.let { color ->
            text.setTextColor(Util.parseColor(color))
        }

        return contentView
    }

    /**
     * Sets up the TabLayout with the given data and ViewPager
     *
     * @param navigationBar The TabLayout to setup
     * @param viewPager The ViewPager to synchronize with
     * @param rankDate The list of ranking date items
     */
    fun setupTabs(navigationBar: TabLayout, viewPager: ViewPager, rankDate: List<GqRankDateInfo>) {
        // Set before the loop, since createTabView reads it for every tab.
        tabCount = rankDate.size
        navigationBar.removeAllTabs()

        var defaultSelectedTab: TabLayout.Tab? = null
        rankDate.forEachIndexed { index, item ->
            val tab = navigationBar.newTab()
            tab.setCustomView(createTabView(navigationBar, item))
            if (index == 0) {
                defaultSelectedTab = tab
            }
            // Passing true for the first tab selects it on add, before the listeners below exist,
            // so it gets no selected style yet.
            navigationBar.addTab(tab, index == 0)
        }

        // Reselection also applies the selected style, which the final selectTab call relies on.
        navigationBar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                applySelectedStyle(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                applyNormalStyle(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                applySelectedStyle(tab)
            }
        })
        navigationBar.apply {
            // Pager swipes move the tab selection, which in turn fires the style listener above.
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(navigationBar))
            addOnTabSelectedListener(TabPageSyncListener(viewPager))
        }

        // The first tab is already selected, so this fires onTabReselected and gives it the
        // selected style. With an empty list nothing is selected.
        defaultSelectedTab?.let(navigationBar::selectTab)
    }

    /**
     * Moves the ViewPager to the selected tab's page without smooth scrolling
     */
    private class TabPageSyncListener(
        private val pager: ViewPager
    ) : TabLayout.ViewPagerOnTabSelectedListener(pager) {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Passing false jumps straight to the page instead of scrolling through the pages in
            // between.
            this.pager.setCurrentItem(tab.position, false)
        }
    }
}
