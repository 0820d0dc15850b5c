/*
 * Shows the noble levels as a horizontal level list above a pager with one privilege list per
 * level, and opens the bag screen from a button. onCreate wires the observers and asks the view
 * model for the details. The first details build the level list, the pages and the tabs once.
 * Choosing a page asks for that level's privileges. Each privilege result is sent to the page
 * whose level has the same nobleNumber.
 */
package zyx.unico.sdk.main.noble

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.base.ViewPagesAdapter
import app.databinding.ActivityNobleBinding
import app.noble.NobleLevelAdapter
import app.noble.NoblePrivilegeAdapter
import app.noble.NobleTabs
import app.noble.NobleViewModel
import zyx.unico.sdk.bean.NobleLevelBean
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The noble levels from the server: their prices, and one tab per level with its privileges. */
class NobleActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, NobleActivity::class.java)
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or Android rejects the call.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val viewModel by viewModels<NobleViewModel>()
    private lateinit var binding: ActivityNobleBinding
    private val levelAdapter = NobleLevelAdapter()
    /**
     * Holds one adapter per level, in the order of the levels given to showLevels, so a level's
     * index is also its page's index.
     */
    private val privilegeAdapters = mutableListOf<NoblePrivilegeAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNobleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        binding.bagButton.debounceClick { NobleBagActivity.start(this) }
        binding.levelList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.levelList.adapter = levelAdapter
        // A null response or a null nobleList builds an empty screen.
        viewModel.getDetailsLiveData().observe(this) { showLevels(it?.nobleList.orEmpty()) }
        viewModel.getPrivilegeLiveData().observe(this) { privilege ->
            val index = levelAdapter.getLevels().indexOfFirst { it.nobleNumber == privilege?.nobleNumber }
            // If no level matches, index is -1 and getOrNull drops the result rather than
            // throwing.
            privilegeAdapters.getOrNull(index)?.setItems(privilege?.content)
        }
        viewModel.loadDetails()
    }

    private fun showLevels(levels: List<NobleLevelBean>) {
        // The pager is built only from the first details; any later delivery is ignored, so the
        // pages and privilegeAdapters stay in step.
        if (binding.noblePager.adapter != null) return
        levelAdapter.setLevels(levels)
        val pages = levels.map {
            RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = NoblePrivilegeAdapter().also(privilegeAdapters::add)
            }
        }
        // Keeps every page alive so no page's filled adapter is dropped. With zero levels, maxOf
        // still gives 1.
        binding.noblePager.offscreenPageLimit = maxOf(1, pages.size)
        binding.noblePager.adapter = ViewPagesAdapter(pages)
        binding.noblePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // ViewPager does not call onPageSelected for the page it opens on, so the first level
            // is loaded separately below.
            override fun onPageSelected(position: Int) = viewModel.loadPrivilege(levels[position].nobleNumber)
        })
        NobleTabs.setupWithPager(binding.nobleTabs, binding.noblePager, levels.map { it.nobleName.orEmpty() })
        // Loads the privileges of the first page, which is shown without any page change.
        levels.firstOrNull()?.let { viewModel.loadPrivilege(it.nobleNumber) }
    }
}
