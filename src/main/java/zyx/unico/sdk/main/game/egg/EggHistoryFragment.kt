/*
 * Shows a paged history list from EggRepository, filtered by a month choice, with pull-to-refresh
 * and a month picker. onViewCreated sets the repository filter from currentType. It then sends
 * paging data to the adapter and load state to the refresh spinner, and finally wires up the list
 * and the listeners. Picking a month or pulling to refresh calls setFilter again with the current
 * month type, and the existing observers deliver the new results.
 */
package zyx.unico.sdk.main.game.egg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import common.databinding.FragmentEggHistoryBinding
import common.egg.EggHistoryAdapter
import common.egg.EggRepository
import app.base.isLoading
import common.picker.MonthPicker
import zyx.unico.sdk.basic.PureBaseFragment

class EggHistoryFragment : PureBaseFragment() {
    companion object {
        fun newInstance(itemType: Int): EggHistoryFragment {
            return EggHistoryFragment().apply {
                arguments = Bundle().apply {
                    putInt("itemType", itemType)
                }
            }
        }
    }
    /**
     * Yields -1 when the arguments lack the key, and 0 when there are no arguments at all.
     */
    private val itemType: Int by lazy {
        arguments?.getInt("itemType", -1) ?: 0
    }
    private var _binding: FragmentEggHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!
    private val adapter: EggHistoryAdapter by lazy {
        EggHistoryAdapter()
    }
    /**
     * Month type passed to the repository filter. It starts at 0 and is also handed to the picker,
     * so the picker opens on the current choice.
     */
    private var currentType = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EggRepository.apply {
            setFilter(true, currentType)
            // Observing with the view lifecycle stops delivery once the view is destroyed, so
            // these callbacks do not run after the binding is cleared.
            pagingData().observe(viewLifecycleOwner) { adapter.submitData(it) }
            loadStates().observe(viewLifecycleOwner) { binding.swipeRefresh.isRefreshing = isLoading(it) }
        }

        setupRecycler()
        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = _binding ?: FragmentEggHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun showMonthPicker(view: View) {
        // The selected pair carries the month type and its label
        MonthPicker.Builder(view.context)
            .setOnMonthSelectedListener {
                binding.monthPicker.text = it.second
                currentType = it.first

                EggRepository.setFilter(true, currentType)
            }
            .setSelectedMonth(currentType)
            .show(view)
    }

    private fun setupListeners() {
        binding.monthPicker.setOnClickListener {
            showMonthPicker(it)
        }
        binding.swipeRefresh.setColorSchemeResources(R.color.pull_refresh)
        binding.swipeRefresh.setOnRefreshListener {
            EggRepository.setFilter(true, currentType)
        }
    }

    private fun setupRecycler() {
        binding.monthPicker.text = "本月"
        binding.recycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recycler.adapter = adapter
    }
}
