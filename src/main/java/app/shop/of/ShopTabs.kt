/*
 * Builds TabLayout tabs from string resource IDs and keeps them in sync with a ViewPager in both
 * directions. The selected tab's text darkens, grows from 14 to 16 dip and shows its vIndicator
 * view. setupWithPager first refreshes the pager adapter, then rebuilds the tabs with the first
 * one selected and attaches the styling and sync listeners. It finishes by selecting the first tab
 * again. That call arrives at the listener as a reselect, so the first tab gets the selected
 * style.
 */
package app.shop.of

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R

object ShopTabs {

        fun setupWithPager(tabLayout: TabLayout, viewPager: ViewPager, tabs: List<Int>) {
            // The refresh is skipped when the pager has no adapter.
            viewPager.adapter?.notifyDataSetChanged()
            tabLayout.removeAllTabs()
            var selectedTab: TabLayout.Tab? = null
            for ((index, titleRes) in tabs.withIndex()) {
                val newTab = tabLayout.newTab()
                val tabView = createTabView(tabLayout, titleRes)
                newTab.setCustomView(tabView)
                if (index == 0) selectedTab = newTab
                tabLayout.addTab(newTab, index == 0)
            }
            // Registered only after the tabs are added, so the selection made by addTab on the
            // first tab never reaches this listener.
            tabLayout.addOnTabSelectedListener(ShopTabSelectionListener())
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
            selectedTab?.let(tabLayout::selectTab)
        }

        fun createTabView(parent: ViewGroup, titleRes: Int): View {
            // Null parent, so TabLayout sets the view's layout params when it becomes the tab's
            // custom view.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tab_shop_1, null)
            val tvText = view.findViewById<TextView>(R.id.text)
            // Each entry must be a valid string resource ID, since it is resolved through the
            // parent's context.
            tvText.text = parent.context.getString(titleRes)
            tvText.setTextColor(0xFF939393.toInt())
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            // The vIndicator keeps the visibility set in the layout until a listener call sets it.
            return view
        }

        /**
         * Selecting and reselecting both apply the selected style; only unselecting resets the tab.
         */
        class ShopTabSelectionListener : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) = styleSelected(tab)
            override fun onTabReselected(tab: TabLayout.Tab?) = styleSelected(tab)
            override fun onTabUnselected(tab: TabLayout.Tab?) = styleUnselected(tab)

        }

        fun styleSelected(tab: TabLayout.Tab?) {
            tab?.customView?.let { view ->
                val tvText = view.findViewById<TextView>(R.id.text)
                tvText.setTextColor(0xFF383939.toInt())
                // The larger text size can widen the selected tab compared with the others.
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                tvText.invalidate()

                view.findViewById<View>(R.id.vIndicator).visibility = View.VISIBLE
            }
        }

        /**
         * Restores the colour and size used in createTabView, so unselected tabs match freshly
         * built ones.
         */
        fun styleUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.let { view ->
                val tvText = view.findViewById<TextView>(R.id.text)
                tvText.setTextColor(0xFF939393.toInt())
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                tvText.invalidate()
                view.findViewById<View>(R.id.vIndicator).visibility = View.INVISIBLE
            }
        }
    }
