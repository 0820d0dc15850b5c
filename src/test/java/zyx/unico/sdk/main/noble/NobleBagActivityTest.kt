/*
 * Checks the noble bag, where the member wears or takes off items across four category tabs. The
 * server keeps one worn item per member, read through wornItem, and the row buttons toggle between
 * 佩戴 and 卸下 to match it. Wearing an item from another tab replaces the first, and taking the worn
 * one off leaves 0.
 */
package zyx.unico.sdk.main.noble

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
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.shownPage
import zyx.unico.sdk.main.tapLater
import zyx.unico.sdk.main.tapTab
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class NobleBagActivityTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun wearingAnotherItemTakesTheFirstOffAndTakingItOffClearsIt() {
        val me = server.loginAs("13800138000").id
        val bag = Robolectric.buildActivity(NobleBagActivity::class.java).setup().get()
        val tabs = bag.findViewById<TabLayout>(R.id.bagTabs)
        val pager = bag.findViewById<ViewPager>(R.id.bagPager)
        // rows() lists the visible texts of every child of the current page's RecyclerView;
        // button() is the action button of its first row.
        fun rows() = (pager.shownPage() as RecyclerView).let { list -> (0 until list.childCount).map { visibleTexts(list.getChildAt(it)) } }
        fun button() = (pager.shownPage() as RecyclerView).getChildAt(0).findViewById<TextView>(R.id.actionButton)
        awaitMain { pager.adapter != null && rows().isNotEmpty() }
        assertEquals(listOf("头饰", "入场特效", "气泡", "座驾"), visibleTexts(tabs))
        // the expired 子爵头饰 is not listed
        assertEquals(listOf(listOf("骑士头饰", "剩余有效期：30天", "佩戴")), rows())

        tabs.tapTab(1)
        // Tab pages load asynchronously, so the test waits for the expected first row before
        // tapping.
        awaitMain { rows().firstOrNull()?.first() == "骑士入场特效" }
        tapLater(button())
        awaitMain { button().text == "卸下" }
        assertEquals(21, server.noble.wornItem(me))

        tabs.tapTab(0)
        awaitMain { rows().firstOrNull()?.first() == "骑士头饰" }
        tapLater(button())
        awaitMain { button().text == "卸下" }
        // Wearing the headwear replaces the entry effect: the server's worn item switches from 21
        // to 11.
        assertEquals(11, server.noble.wornItem(me))
        tabs.tapTab(1)
        // Back on the effects tab, its button reads 佩戴 again, so only the headwear counts as worn.
        awaitMain { rows().firstOrNull()?.first() == "骑士入场特效" && button().text == "佩戴" }

        tabs.tapTab(0)
        awaitMain { rows().firstOrNull()?.first() == "骑士头饰" && button().text == "卸下" }
        tapLater(button())
        awaitMain { button().text == "佩戴" }
        // Taking the worn item off leaves the server with 0.
        assertEquals(0, server.noble.wornItem(me))
    }
}
