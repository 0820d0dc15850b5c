/*
 * Checks recharge opened the way the gift panels open it, with refer gift_dialog, against the app
 * server. open starts it from the home screen, takes the started RechargeActivity and waits until
 * the balance and two products are shown. pay finds the single view with the product text, moves
 * the clock on for payment, taps it and returns the toast that follows. The member starts with
 * 1280 coins, and both tests end with the payment not completed.
 */
package zyx.unico.sdk.main.wallet.recharge

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.moveClockOnForPayment
import standin.openStarted
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    private val server = startAppServer()
    private val me = server.loginAs("13800138000").id

    @After
    fun stop() = server.stopWhenAnswered()

    /** Opens recharge from the home as the gift panels do, once its balance and products are shown. */
    private fun open(): RechargeActivity {
        RechargeActivity.start(Robolectric.buildActivity(IndexActivity::class.java).setup().get(), "gift_dialog")
        val screen = openStarted(RechargeActivity::class.java)
        awaitMain { visibleTexts(screen.window.decorView).containsAll(listOf("金币余额：1280", "60金币 ￥6", "300金币 ￥30")) }
        return screen
    }

    private fun RechargeActivity.pay(product: String): String {
        val root = window.decorView as ViewGroup
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
        // single() below throws on zero or several matches, so the product texts must not contain
        // one another.
        val views = ArrayList<View>().also { root.findViewsWithText(it, product, View.FIND_VIEWS_WITH_TEXT) }
        moveClockOnForPayment()
        (views.single() as TextView).performClick()
        // The tap's outcome is read from the first toast shown after it.
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun payingAProductCreatesItsOrderAndEndsUnpaid() {
        val screen = open()
        // The Alipay SDK, kept off the network and the clock moved on, answers 4000 (系统繁忙，请稍后再试): the payment fails.
        assertEquals("支付未完成", screen.pay("300金币 ￥30"))
        assertEquals("payFailed alipay 30 4000", ShadowLog.getLogsForTag("EventTracker").last().msg)
        val order = server.gift.orders.single()
        // The order holds the member, payType 2, product id 102 for the "300金币 ￥30" entry, and
        // amount "30".
        assertEquals(listOf(me, 2, "102", "30"), listOf(order.userId, order.payType, order.productId, order.amount))
        // The payment did not complete, so both the server's coins and the shown balance stay at
        // 1280.
        assertEquals(1280, server.gift.coins(me))
        assertTrue(visibleTexts(screen.window.decorView).contains("金币余额：1280"))
    }

    @Test
    fun aProductNoLongerSoldIsRefusedAndNoOrderIsKept() {
        val screen = open()
        // The sale ends after the screen already lists product 101, so the product is refused only
        // when it is paid for, and no order is kept.
        server.gift.endSale("101")
        assertEquals("支付未完成", screen.pay("60金币 ￥6"))
        assertTrue(server.gift.orders.isEmpty())
    }
}
