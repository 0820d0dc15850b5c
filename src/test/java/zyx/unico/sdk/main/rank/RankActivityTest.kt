/*
 * Drives RankActivity under Robolectric against an app server started for each test, and checks
 * what the ranking screen shows. openRanking must run first. It logs in before building the
 * activity, so the screen's first requests carry that member, and it waits until the kind pager
 * has an adapter. periodTabs and listPage walk the nested pagers (kind, then period, then date)
 * down to the page shown now. rows and meRow read the visible texts of the list rows and of the
 * member's own row from that page.
 */
package zyx.unico.sdk.main.rank

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.shownPage
import zyx.unico.sdk.main.tapLater
import zyx.unico.sdk.main.tapTab
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class RankActivityTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    private fun openRanking(phone: String): RankActivity {
        server.loginAs(phone)
        // setup() runs create, start and resume. The helpers below need a shown page to walk, so
        // the wait holds until the kind pager has an adapter.
        return Robolectric.buildActivity(RankActivity::class.java).setup().get().also { rank ->
            awaitMain { rank.findViewById<ViewPager>(R.id.typePager).adapter != null }
        }
    }

    /** The period tabs and the list page shown under the kind shown now. */
    private fun RankActivity.periodTabs() = findViewById<ViewPager>(R.id.typePager).shownPage().findViewById<TabLayout>(R.id.childTabs)

    private fun RankActivity.listPage(): View {
        // Each shownPage call steps one pager deeper, so the result follows the tab chosen at
        // every level. After a period tab is tapped, the same call reaches the new period's page.
        val period = findViewById<ViewPager>(R.id.typePager).shownPage().findViewById<ViewPager>(R.id.childPager).shownPage()
        return period.findViewById<ViewPager>(R.id.datePager).shownPage()
    }

    /**
     * Gives one list of visible texts per row the RecyclerView currently holds as a child, so rows
     * not laid out are not counted.
     */
    private fun View.rows() = findViewById<RecyclerView>(R.id.rankList).let { list -> (0 until list.childCount).map { visibleTexts(list.getChildAt(it)) } }

    private fun View.meRow() = visibleTexts(findViewById(R.id.meRow))

    @Test
    fun aRankingListsTheServersRowsAndTheMembersOwnRow() {
        val rank = openRanking("13800138000")
        // The server's two rows for the first kind and period arrive after setup. Comparing before
        // they arrive would compare against an empty list.
        awaitMain { rank.listPage().rows().size == 2 }
        assertEquals(listOf("魅力榜", "财富榜"), visibleTexts(rank.findViewById(R.id.typeTabs)))
        assertEquals(listOf("日榜", "周榜"), visibleTexts(rank.periodTabs()))
        assertEquals(
            listOf(
                listOf("1", "阿杰", "已是第一名", "5200花灯", "奖励1000金币"),
                listOf("2", "小鹿", "距离上一名差2100花灯", "3100花灯", "奖励500金币")
            ),
            rank.listPage().rows()
        )
        // The member's own row repeats the second list row, so this login ranks 2nd under the
        // first period.
        assertEquals(listOf("2", "小鹿", "距离上一名差2100花灯", "3100花灯", "奖励500金币"), rank.listPage().meRow())

        // Index 1 is the second period tab. The wait is on the own row's rank turning to "1",
        // because the list page changes only after the tap.
        rank.periodTabs().tapTab(1)
        awaitMain { rank.listPage().meRow().firstOrNull() == "1" }
        assertEquals(listOf("1", "小鹿", "已是第一名", "26000花灯", "奖励1000金币"), rank.listPage().meRow())

        tapLater(rank.findViewById(R.id.rule))
        // The rule dialog must be the newest dialog shown for this cast and the lookups below to
        // find its views.
        val rule = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("魅力榜按收到礼物的花灯数排名，每日0点更新，前三名可获得金币奖励。", rule.findViewById<TextView>(R.id.message).text.toString())
        tapLater(rule.findViewById(R.id.confirm))
        assertEquals(false, rule.isShowing)
    }

    @Test
    fun aMemberNotOnTheListSeesAZeroRowOfTheirOwn() {
        val rank = openRanking("13900139000")
        // This member switches to the second kind tab, where the server lists a single row and the
        // member is not on it.
        rank.findViewById<TabLayout>(R.id.typeTabs).tapTab(1)
        awaitMain { rank.listPage().rows().size == 1 && rank.listPage().meRow().isNotEmpty() }
        assertEquals(listOf("1", "小鹿", "已是第一名", "9000花灯", "奖励1000金币"), rank.listPage().rows()[0])
        // Off the list, the own row shows the 未上榜 label in place of a rank, and zeros for the gap,
        // the score and the reward.
        assertEquals(listOf("未上榜", "阿杰", "距离上一名差0花灯", "0花灯", "奖励0金币"), rank.listPage().meRow())
    }
}
