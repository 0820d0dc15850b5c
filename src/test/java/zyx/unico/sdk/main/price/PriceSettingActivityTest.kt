/*
 * Checks the price setting screen. Each tab shows a price that the raise and lower buttons step
 * through a list from the server, and a male account is refused. page() reads the ViewPager's
 * shown page, so price() always follows the current tab. change taps a button later and waits
 * until the latest dialog stops showing, so each step has been answered before the next assert.
 */
package zyx.unico.sdk.main.price

import android.view.View
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import zyx.unico.sdk.main.shownPage
import zyx.unico.sdk.main.tapLater
import zyx.unico.sdk.main.tapTab
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class PriceSettingActivityTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    private fun open(phone: String): PriceSettingActivity {
        server.loginAs(phone)
        return Robolectric.buildActivity(PriceSettingActivity::class.java).setup().get()
    }

    private fun PriceSettingActivity.page(): View = findViewById<ViewPager>(R.id.pricePager).shownPage()

    private fun PriceSettingActivity.price() = page().findViewById<TextView>(R.id.price).text.toString()

    /** Taps a button of the page shown and waits until the price change has been answered. */
    private fun PriceSettingActivity.change(button: Int) {
        tapLater(page().findViewById(button))
        awaitMain { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun pricesStepAlongTheServersListStayAtItsEndAndResetWhenOffIt() {
        // loginAs is called here only to learn the member id; open logs in again with the same
        // phone.
        val me = server.loginAs("13800138000").id
        val prices = open("13800138000")
        awaitMain { prices.price() == "40金币/分钟" }
        // One raise moves 40 to 60. Three lowers then end at 20, and the server stores 20 as
        // basicVideoPe.
        prices.change(R.id.raise)
        assertEquals("60金币/分钟", prices.price())
        prices.change(R.id.lower)
        prices.change(R.id.lower)
        prices.change(R.id.lower)
        assertEquals("20金币/分钟", prices.price())
        assertEquals(20, server.price.prices(me).basicVideoPe)

        val tabs = prices.findViewById<TabLayout>(R.id.priceTabs)
        tabs.tapTab(1)
        assertEquals("100金币/分钟", prices.price())
        // 100 is the end of this tab's list, so a raise leaves it at 100.
        prices.change(R.id.raise)
        assertEquals("100金币/分钟", prices.price())
        assertEquals(100, server.price.prices(me).videoPe)

        tabs.tapTab(2)
        assertEquals("15金币/条", prices.price())
        // 15 is not on this tab's list, so a raise resets it to 5 instead of stepping.
        prices.change(R.id.raise)
        assertEquals("5金币/条", prices.price())
        assertEquals(5, server.price.prices(me).chatPe)
    }

    @Test
    fun aMaleMemberIsRefusedPrices() {
        val prices = open("13900139000")
        // The page reports 加载失败, a toast explains the refusal, and no price is shown.
        awaitMain { prices.page().findViewById<TextView>(R.id.status).text == "加载失败" }
        assertEquals("仅女用户可以设置价格", ShadowToast.getTextOfLatestToast())
        assertEquals("", prices.price())
    }
}
