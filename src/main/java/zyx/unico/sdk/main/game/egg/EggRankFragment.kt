/*
 * Shows the ranking list from EggRepository, with pull-to-refresh and an empty-state label.
 * onViewCreated sets up the list and asks the repository to refresh. It then sends load state to
 * the spinner and rankings to the adapter, and a pull calls refresh again.
 */
package zyx.unico.sdk.main.game.egg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import common.databinding.FragmentEggRankBinding
import common.egg.EggRankAdapter
import common.egg.EggRepository
import app.base.isLoading
import zyx.unico.sdk.basic.PureBaseFragment

class EggRankFragment : PureBaseFragment() {
    companion object {
        fun newInstance() = EggRankFragment()
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The observers use the view lifecycle,
     * so they stop before it is cleared.
     */
    private var binding: FragmentEggRankBinding? = null
    private val adapter by lazy {
        EggRankAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = binding ?: FragmentEggRankBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.recycler.layoutManager = LinearLayoutManager(binding!!.root.context, RecyclerView.VERTICAL, false)
        binding!!.recycler.adapter = adapter

        EggRepository.apply {
            refresh()
            rankLoadStates().observe(viewLifecycleOwner) {
                binding!!.swipeRefresh.isRefreshing = isLoading(it)
            }
            rankings().observe(viewLifecycleOwner) {
                adapter.submitList(it)
                // A null or empty list shows the empty label; any item hides it.
                binding!!.emptyText.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }

        binding!!.swipeRefresh.setColorSchemeResources(R.color.pull_refresh)
        binding!!.swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh uses the same refresh call as the first load. The spinner turns off
            // only when the observed load state stops reporting loading.
            EggRepository.refresh()
        }
    }
}
