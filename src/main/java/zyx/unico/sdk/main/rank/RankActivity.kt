/*
 * Fetches the ranking config once. It sets the rank style from it and builds three nested pagers:
 * kinds, then periods within each kind, then dates within each period. Each date page gets its own
 * RankAdapter, its own own-row holder and a RankViewModel for that date's rankId. So every ranking
 * in the config starts loading as soon as the config arrives. The rule button reads the kind list
 * kept from the config.
 */
package zyx.unico.sdk.main.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.base.ViewPagesAdapter
import app.databinding.ActivityRankBinding
import app.databinding.ItemRankBinding
import app.databinding.RankChildPageBinding
import app.databinding.RankListPageBinding
import app.databinding.RankTypePageBinding
import app.rank.RankTabStyler
import app.rank.RankViewModel
import app.style.RankStyleManager
import pa.rank.RankChildTabController
import pa.rank.RankRuleDialog
import pa.rank.RankTypeTabController
import zyx.unico.sdk.bean.RankChildInfo
import zyx.unico.sdk.bean.RankConfigInfo
import zyx.unico.sdk.bean.RankTypeInfo
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * The rankings from the server: a tab per kind, under it a tab per period, under that a tab per
 * date; each date shows its rows and the member's own row. 规则 shows the kind's rules.
 */
class RankActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, RankActivity::class.java))
    }

    /**
     * Set in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityRankBinding
    /**
     * Empty until the config arrives, so the rule button does nothing before then.
     */
    private var types = emptyList<RankTypeInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRankBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        binding.rule.debounceClick {
            // The pager's index matches the types list, because the pages were built from types in
            // the same order.
            types.getOrNull(binding.typePager.currentItem)?.let {
                RankRuleDialog.RankRuleDialogBuilder(this).setMessage(it.ruleText).build().show()
            }
        }
        AccountManager.getInstance(this).getRankConfig(object : ApiCallback<RankConfigInfo>() {
            override fun onSuccess(data: RankConfigInfo) {
                // The style is applied before any page is built.
                RankStyleManager.setStyle(data)
                types = data.typeList
                // maxOf keeps the limit at least 1 even when no kinds arrive. With 3 kinds the
                // limit is 3, so every kind page stays alive.
                binding.typePager.offscreenPageLimit = maxOf(1, types.size)
                binding.typePager.adapter = ViewPagesAdapter(types.map(::typePage))
                RankTypeTabController.setupTabs(binding.typeTabs, binding.typePager, types)
            }
        })
    }

    /**
     * Builds one kind's page: a period pager and its tabs.
     */
    private fun typePage(type: RankTypeInfo): View {
        val page = RankTypePageBinding.inflate(layoutInflater)
        // The same rule as the outer pager: at least 1, otherwise the number of periods.
        page.childPager.offscreenPageLimit = maxOf(1, type.childList.size)
        page.childPager.adapter = ViewPagesAdapter(type.childList.map(::childPage))
        RankChildTabController.setupTabs(page.childTabs, page.childPager, type.childList)
        return page.root
    }

    /**
     * Builds one period's page, with a date pager whose pages come from dateList in order.
     */
    private fun childPage(child: RankChildInfo): View {
        val page = RankChildPageBinding.inflate(layoutInflater)
        page.datePager.offscreenPageLimit = maxOf(1, child.dateList.size)
        // Each date maps to its own list page, keyed by that date's rankId.
        page.datePager.adapter = ViewPagesAdapter(child.dateList.map { listPage(it.rankId) })
        RankTabStyler().setupTabs(page.dateTabs, page.datePager, child.dateList)
        return page.root
    }

    /**
     * Builds one ranking list for rankId and starts its load right away.
     */
    private fun listPage(rankId: Int): View {
        val page = RankListPageBinding.inflate(layoutInflater)
        val adapter = RankAdapter()
        page.rankList.layoutManager = LinearLayoutManager(this)
        page.rankList.adapter = adapter
        // The own row is inflated straight into meRow and reuses RowHolder, so it binds exactly
        // like a list row.
        val me = RankAdapter.RowHolder(ItemRankBinding.inflate(layoutInflater, page.meRow, true))
        // The model is obtained per rankId through getOrCreate.
        val model = RankViewModel.getOrCreate(rankId)
        // Both observers follow the activity's lifecycle, not the page's.
        model.rankList.observe(this) { adapter.setItems(it) }
        model.meItem.observe(this) { me.bind(it) }
        // Called for every date page while the pagers are built.
        model.loadRank()
        return page.root
    }
}
