/*
 * Checks the egg game's more dialog: its history list, filtered by month through a popup menu, and
 * its ranking tab, both against server data for 小鹿. openMore shows the dialog fragment in a bare
 * AppCompatActivity and returns its view; rows flattens each list item's visible texts into one
 * string so rows compare as plain text.
 */
package zyx.unico.sdk.main.game

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.game.egg.EggMoreFragment
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class EggGameTest {
    /**
     * Logged in at construction, before any test builds the dialog.
     */
    private val server = startAppServer().also { it.loginAs("13800138000") }

    @After
    fun stop() = server.stopWhenAnswered()

    private fun openMore(): View {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // show commits its fragment transaction asynchronously; the empty wait lets it run before
        // the fragment is looked up by tag.
        EggMoreFragment(null).show(host.supportFragmentManager, "eggMore")
        awaitMain { true }
        return (host.supportFragmentManager.findFragmentByTag("eggMore") as DialogFragment).requireView()
    }

    /**
     * Texts of each child joined by single spaces, in view order.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }

    @Test
    fun historyListsThisMonthThenLastMonth() {
        val more = openMore()
        val list = more.findViewById<RecyclerView>(R.id.recycler)
        // Two history entries this month.
        awaitMain { list.childCount == 2 }
        // Everything up to the first ":00 " is dropped, so the time at the start of each row is
        // not compared.
        assertEquals(listOf("10锤 · 玫瑰×52", "1锤 · 棒棒糖×5"), rows(list).map { it.substringAfter(":00 ") })
        more.findViewById<TextView>(R.id.monthPicker).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Item 1 of the month popup is the previous month; the click goes straight to the menu's
        // listener.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        awaitMain { list.childCount == 1 }
        assertEquals("上月", more.findViewById<TextView>(R.id.monthPicker).text.toString())
        // Last month has a single entry.
        assertEquals("100锤 · 跑车×1314", rows(list).single().substringAfter(":00 "))
    }

    @Test
    fun rankingListsTheServersRowsByPrizeValue() {
        val more = openMore()
        // Tab 1 is the ranking page.
        more.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The ranking page is built after the tab switch, so rankList stays null until then.
        awaitMain { rankList(more)?.childCount == 2 }
        // Rank, name and prize value; 1371 ranks above 520.
        assertEquals(listOf("1 小鹿 1371", "2 阿杰 520"), rows(rankList(more)!!))
    }

    /** The ranking page's list: the recycler next to the "no ranking" text. */
    private fun rankList(more: View): RecyclerView? =
        more.findViewById<View>(R.id.emptyText)?.let { (it.parent as View).findViewById(R.id.recycler) }
}
