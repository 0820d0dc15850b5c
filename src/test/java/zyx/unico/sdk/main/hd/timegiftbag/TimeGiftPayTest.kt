/*
 * Checks the gift pack pay sheet: the amount on its button, the icons of the selected payment
 * method, and what paying with each method does on the server and on screen. open starts the sheet
 * through its own start method for pack 12 at 6 yuan; pay moves the clock on, taps pay and returns
 * the toast shown. Each test then reads the single order the server recorded, whose pay type is 2
 * after choosing Alipay and 1 for the default WeChat.
 */
package zyx.unico.sdk.main.hd.timegiftbag

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.moveClockOnForPayment
import standin.startAppServer
import zyx.unico.sdk.main.home.IndexActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class TimeGiftPayTest {
    private val server = startAppServer()
    /**
     * The logged-in member's id, compared with the order's user.
     */
    private val me = server.loginAs("13800138000").id

    @After
    fun stop() = server.stopWhenAnswered()

    /** Opens the pay sheet for gift pack 12 at ¥6 the way its starter does. */
    private fun open(): TimeGiftPaySelectActivity {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        TimeGiftPaySelectActivity.start(home, "12", "6", 0)
        // The starter's intent is read from the application's record.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(TimeGiftPaySelectActivity::class.java, intent).setup().get()
    }

    /**
     * The resource id the icon's drawable was made from, which tells selected from unselected.
     */
    private fun TimeGiftPaySelectActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun TimeGiftPaySelectActivity.pay(): String {
        moveClockOnForPayment()
        findViewById<View>(R.id.payBtn).performClick()
        // A fresh test has no toast before paying, so the first one is the result.
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aliPayOrderIsCreatedAndTheUnpaidResultIsShown() {
        val screen = open()
        assertEquals("确认支付￥6元", screen.findViewById<TextView>(R.id.payBtn).text.toString())
        screen.findViewById<View>(R.id.aliPayBtn).performClick()
        // Tapping Alipay swaps the two icons.
        assertEquals(R.mipmap.pay_select_icon, screen.icon(R.id.aliPaySelectImg))
        assertEquals(R.mipmap.pay_unselect_icon, screen.icon(R.id.weChatPaySelectImg))
        // The Alipay SDK, kept off the network and the clock moved on, answers 4000 (系统繁忙，请稍后再试): the payment fails.
        assertEquals("支付未完成", screen.pay())
        // single fails unless exactly one order was created.
        val order = server.gift.orders.single()
        assertEquals(listOf(me, 2, "12"), listOf(order.userId, order.payType, order.giftPackId))
        // A failed payment leaves the sheet open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun weChatIsPickedFirstAndItsOrderWaitsForTheMissingApp() {
        val screen = open()
        // WeChat is selected when the sheet opens.
        assertEquals(R.mipmap.pay_select_icon, screen.icon(R.id.weChatPaySelectImg))
        assertEquals(R.mipmap.pay_unselect_icon, screen.icon(R.id.aliPaySelectImg))
        // With no WeChat app installed, paying ends at this toast, after the order was created.
        assertEquals("您还没有安装微信", screen.pay())
        assertEquals(1, server.gift.orders.single().payType)
        assertFalse(screen.isFinishing)
    }
}
