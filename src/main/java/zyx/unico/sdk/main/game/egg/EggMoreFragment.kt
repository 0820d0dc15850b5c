/*
 * Shows a centered, undimmed dialog with three tabs backed by a ViewPager: a history list, a
 * ranking list and a rules page built from the rule URL in the arguments. onViewCreated calls
 * initView. initView first builds the tabs with custom title views and links tabs and pager in
 * both directions, then installs the pager adapter that maps each tab's string id to its page.
 * Tapping the root view closes the dialog.
 */
package zyx.unico.sdk.main.game.egg

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import common.databinding.FragmentEggMoreBinding
import androidx.fragment.app.FragmentPagerAdapter
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class EggMoreFragment() : PureBaseDialogFragment() {
    // The rule URL travels in the arguments, so the system can re-create the dialog.
    constructor(activityRuleUrl: String?) : this() { arguments = Bundle().apply { putString("activityRuleUrl", activityRuleUrl) } }
    /**
     * Read from the arguments on every access. It is null when the dialog was built without a URL,
     * and getItem turns that into an empty string.
     */
    val activityRuleUrl: String? get() = arguments?.getString("activityRuleUrl")
    private var binding: FragmentEggMoreBinding? = null
    /**
     * The order of this list fixes both tab order and page order; getItem and getPageTitle index
     * into it by position.
     */
    private val tabResIds by lazy {
        ArrayList<Int>().apply {
            this.add(R.string.game_msg1)
            this.add(R.string.game_msg2)
            this.add(R.string.game_msg3)
        }
    }

    /**
     * Sizes the window to its content, removes dimming and decor padding, and centers the window
     * with a custom animation.
     */
    override fun onWindowCreated(win: Window) {
        super.onWindowCreated(win)
        val params = win.attributes
        win.setDimAmount(0f)
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        win.attributes = params

        win.decorView.setPadding(0, 0, 0, 0)
        win.setWindowAnimations(com.hiquan.R.style.UniversalDialogAnimationStyle)
        win.setGravity(Gravity.CENTER)
    }

    private fun initView() {
        val tabLayout = binding!!.tabLayout
        val viewPager = binding!!.viewpager
        setupTabs(tabLayout, viewPager)

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // pages stay started.
        binding!!.viewpager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence {
                // Positions past the end of the list get an empty title instead of an index error.
                return if (position < tabResIds.size) {
                    getString(tabResIds[position])
                } else {
                    ""
                }
            }

            override fun getItem(position: Int): Fragment {
                return if (position < tabResIds.size) {
                    // Each page is chosen by its title's string id, so a page stays with its title
                    // if the list is reordered. An id with no matching case gets a blank fragment.
                    when (tabResIds[position]) {
                        R.string.game_msg1 -> EggHistoryFragment.newInstance(0)
                        R.string.game_msg2 -> EggRankFragment.newInstance()
                        R.string.game_msg3 -> EggRuleFragment.newInstance(activityRuleUrl ?: "")
                        else -> PureBaseFragment()
                    }
                } else {
                    PureBaseFragment()
                }
            }

            override fun getCount(): Int {
                return tabResIds.size
            }
        }
        // Starting on page 0 matches setupTabs, which draws tab 0 at full opacity.
        binding!!.viewpager.currentItem = 0
    }

    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        // Tabs without a custom view are ignored. For the rest, the text styling from setupTabs is
        // reapplied, and opacity is set to 1 when selected and 0.5 otherwise.
        tab?.customView?.let {
            val textView = it.findViewById<TextView>(R.id.titleView)

            textView.background = Util.createBackground(R.drawable.bg_transparent)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            textView.setTextColor(0xFFFCECAC.toInt())

            if (isSelected) {
                textView.alpha = 1f
            } else if (!isSelected) {
                textView.alpha = 0.5f
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = binding ?: FragmentEggMoreBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Tapping the root view dismisses the dialog
        with(ViewUtils) {
            binding!!.root.debounceClick {
                // Allowing state loss lets the dismiss go through even after the host has saved
                // its state, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
    }

    private fun setupTabs(tabLayout: TabLayout, viewPager: ViewPager) {
        for (i in tabResIds.indices) {
            val tab = tabLayout.newTab()
            val customView = View.inflate(activity, R.layout.game_history_tab_item, null)
            val titleView = customView.findViewById<TextView>(R.id.titleView)

            titleView.background = Util.createBackground(R.drawable.bg_transparent)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            titleView.setTextColor(0xFFFCECAC.toInt())

            titleView.text = getString(tabResIds[i])

            if (i == 0) {
                titleView.alpha = 1f
            } else {
                titleView.alpha = 0.5f
            }

            tab.customView = customView
            tabLayout.addTab(tab)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A reselected tab is also styled as selected, so a repeated tap leaves it at full
            // opacity.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, true)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, false)
            }
        })

        // These two listeners sync in both directions: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }
}
