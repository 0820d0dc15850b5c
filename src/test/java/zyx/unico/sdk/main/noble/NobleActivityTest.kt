/*
 * Checks the noble level screen, reached from the home screen's noble entry after login and from
 * NobleDialog without one. Levels load from the server into tabs, a level list with thresholds,
 * and one ViewPager page of privileges per level. Switching tabs moves the pager, and a privilege
 * the level lacks is drawn dimmed.
 */
package zyx.unico.sdk.main.noble

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.noble.NobleDialog
import com.google.android.material.tabs.TabLayout
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.shownPage
import zyx.unico.sdk.main.tapLater
import zyx.unico.sdk.main.tapTab
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class NobleActivityTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun levelsShowTheirTwoPrivilegesAndAnotherTabShowsAnotherLevel() {
        server.loginAs("13800138000")
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        tapLater(home.findViewById(R.id.nobleEntry))
        // tapLater only queues the start, so the intent home fired is taken from its shadow and
        // used to build NobleActivity with whatever extras home put in.
        val noble = Robolectric.buildActivity(NobleActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val pager = noble.findViewById<ViewPager>(R.id.noblePager)
        // Levels arrive asynchronously, so the test waits until the pager has an adapter and its
        // visible page shows text.
        awaitMain { pager.adapter != null && visibleTexts(pager.shownPage()).isNotEmpty() }

        assertEquals(listOf("骑士", "子爵", "伯爵"), visibleTexts(noble.findViewById(R.id.nobleTabs)))
        // The level list pairs each name with its threshold: 骑士 3000, 子爵 10000, 伯爵 30000.
        assertEquals(listOf("骑士", "3000", "子爵", "10000", "伯爵", "30000"), visibleTexts(noble.findViewById(R.id.levelList)))
        val first = pager.shownPage() as RecyclerView
        assertEquals(listOf("贵族勋章", "昵称旁展示骑士勋章", "入场特效", "子爵及以上进入房间时展示特效"), visibleTexts(first))
        // the privilege the level does not include yet is dimmed
        assertEquals(0.4f, first.getChildAt(1).findViewById<TextView>(R.id.titleText).alpha)

        // Tab 2 is 伯爵; selecting it must move the pager to the same index.
        noble.findViewById<TabLayout>(R.id.nobleTabs).tapTab(2)
        awaitMain { visibleTexts(pager.shownPage()).isNotEmpty() }
        assertEquals(2, pager.currentItem)
        assertEquals(listOf("专属座驾", "进入房间时驾驶伯爵座驾", "防踢", "不会被房管踢出房间"), visibleTexts(pager.shownPage()))
    }

    @Test
    fun theNobleDialogOpensTheNobleLevels() {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // Built without any login, showing the level name passed in.
        val dialog = NobleDialog(home, "子爵").apply { show() }
        assertEquals("子爵", dialog.binding.nobleNameText.text.toString())
        tapLater(dialog.binding.nobleButton)
        assertEquals(NobleActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // One tap both starts NobleActivity and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
