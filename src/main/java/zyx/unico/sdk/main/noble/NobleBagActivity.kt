/*
 * Shows the noble backpack as a pager with one list per bag, each list tied to its bag's
 * equipmentType. The first bag list from the view model builds the adapters, the pages and the
 * tabs once. Each page change clears that page and asks for its bag's contents. Contents are put
 * into the page shown now. A tap on an item's button asks the view model to take the item off or
 * put it on.
 */
package zyx.unico.sdk.main.noble

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.base.ViewPagesAdapter
import app.databinding.ActivityNobleBagBinding
import app.noble.NobleViewModel
import pa.noblebag.NobleBagAdapter
import pa.noblebag.NobleBagTabs
import zyx.unico.sdk.bean.NobleBagBean
import zyx.unico.sdk.bean.NobleBagContentBean
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The noble backpack: one tab per kind of item; an item's button wears it or takes it off. */
class NobleBagActivity : BaseActivity() {

    companion object {
        /**
         * Adds no FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity, as NobleActivity does.
         */
        fun start(context: Context) = context.startActivity(Intent(context, NobleBagActivity::class.java))
    }

    private val viewModel by viewModels<NobleViewModel>()
    private lateinit var binding: ActivityNobleBagBinding
    /**
     * Stays empty until showBags runs, so contents that arrive earlier find no adapter through
     * getOrNull.
     */
    private var adapters = emptyList<NobleBagAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNobleBagBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        viewModel.getBagLiveData().observe(this) { showBags(it.orEmpty()) }
        // The contents are those of the kind last asked for: the page now shown.
        viewModel.getBagContentLiveData().observe(this) { adapters.getOrNull(binding.bagPager.currentItem)?.setItems(it) }
        viewModel.loadBags()
    }

    private fun showBags(bags: List<NobleBagBean>) {
        // Builds the pages only once; later bag lists are ignored, so adapters keeps matching the
        // pager.
        if (binding.bagPager.adapter != null) return
        adapters = bags.map { bag ->
            NobleBagAdapter().apply {
                setLayoutMode(bag.equipmentType)
                // The listener gets the item as a general type and casts it; any other type would
                // throw ClassCastException.
                setListener { _, item -> onItemAction(item as NobleBagContentBean) }
            }
        }
        val pages = adapters.map { RecyclerView(this).apply { layoutManager = LinearLayoutManager(context); adapter = it } }
        // Keeps every page alive, and at least 1 even when there are no bags.
        binding.bagPager.offscreenPageLimit = maxOf(1, pages.size)
        binding.bagPager.adapter = ViewPagesAdapter(pages)
        binding.bagPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Emptied until its kind's contents arrive, so no earlier state shows.
                adapters[position].setItems(emptyList())
                viewModel.loadBagContents(bags[position].equipmentType)
            }
        })
        NobleBagTabs.setupTabs(binding.bagTabs, binding.bagPager, bags.map { it.bagName })
        // The first page opens without onPageSelected, so its contents are asked for here.
        bags.firstOrNull()?.let { viewModel.loadBagContents(it.equipmentType) }
    }

    private fun onItemAction(item: NobleBagContentBean) {
        // equipmentIsUse 1 means the item is worn, so the tap takes it off. Any other value puts
        // it on.
        if (item.equipmentIsUse == 1) viewModel.clearEquipmentSelection(item) else viewModel.selectEquipment(item)
    }
}
