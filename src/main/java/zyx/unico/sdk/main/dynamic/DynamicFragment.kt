/*
 * Hosts two tabs, "hot" and "follow", in a ViewPager with a publish button that opens
 * DynamicPublishActivity. Each tab's page is a DynamicCellFragment built with type 1 or 2. The
 * binding exists only between onCreateView and onDestroyView. onViewCreated first observes the
 * system padding value and then calls setupViews to wire the tabs, the adapter and the button.
 */
package zyx.unico.sdk.main.dynamic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentDynamicBinding
import app.tab.TabHelper
import com.hiquan.R
import androidx.fragment.app.FragmentPagerAdapter
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.main.dynamic.listall.DynamicCellFragment
import zyx.unico.sdk.main.dynamic.publish.DynamicPublishActivity
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DynamicFragment : PureBaseFragment() {

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentDynamicBinding? = null

    /**
     * String resource ids serve both as page titles and as keys that pick each page's fragment.
     */
    private val tabIds by lazy {
        mutableListOf<Int>().also {
            it.add(R.string.hot)
            it.add(R.string.follow)
        }
    }

    private fun setupViews() {
        TabHelper.bind(binding.tab, binding.viewPager, tabIds)
        // With this behaviour only the visible page reaches RESUMED; the other pages stop at
        // STARTED.
        binding.viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = tabIds.size

            override fun getItem(position: Int): Fragment {
                // A position past the list gets a blank fragment instead of an index error.
                if (position >= tabIds.size) return PureBaseFragment()
                return when (tabIds[position]) {
                    R.string.hot -> DynamicCellFragment.newInstance(1)
                    R.string.follow -> DynamicCellFragment.newInstance(2)
                    else -> PureBaseFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                if (position >= tabIds.size) return ""
                return getString(tabIds[position])
            }
        }

        binding.startPublish.debounceClick {
            DynamicPublishActivity.start(requireActivity())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An existing binding is reused; after onDestroyView it is null, so a fresh one is
        // inflated.
        _binding = _binding ?: FragmentDynamicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Clears the listener, whose lambda refers to this fragment, before the view is torn down.
        binding.startPublish.setOnClickListener(null)
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.getFitsSysPaddingData().observe(viewLifecycleOwner) {
            // The value is split evenly, so 48 gives 24 on each side.
            binding.fitsSys.setPadding(it / 2, it / 2, it / 2, it / 2)
        }
        setupViews()
    }

}
