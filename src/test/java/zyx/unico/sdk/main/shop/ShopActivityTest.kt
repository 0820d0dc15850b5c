/*
 * Checks that ShopActivity shows one tab per goods kind, and that the page shown lists the goods
 * the app server returns for that kind. The member logs in before the activity is built. Each page
 * is read only after its visible texts appear, since they are filled after setup.
 */
package zyx.unico.sdk.main.shop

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
import zyx.unico.sdk.main.tapTab
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun eachShopTabListsTheServersGoodsOfItsKind() {
        server.loginAs("13800138000")
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        val pager = shop.findViewById<ViewPager>(R.id.shopPager)
        val tabs = shop.findViewById<TabLayout>(R.id.shopTabs)
        awaitMain { visibleTexts(pager.shownPage()).isNotEmpty() }
        assertEquals(listOf("头饰", "入场特效", "气泡", "座驾"), visibleTexts(tabs))
        assertEquals(listOf("星光头饰　1200金币/30天", "花环头饰　800金币/7天"), visibleTexts(pager.shownPage()))
        // Index 3 is the fourth tab. The wait is repeated because that page is filled on its own
        // after the tap.
        tabs.tapTab(3)
        awaitMain { visibleTexts(pager.shownPage()).isNotEmpty() }
        assertEquals(listOf("跑车座驾　5000金币/30天"), visibleTexts(pager.shownPage()))
    }
}
