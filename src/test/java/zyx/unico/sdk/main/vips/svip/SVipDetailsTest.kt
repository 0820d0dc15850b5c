package zyx.unico.sdk.main.vips.svip

import android.app.Activity
import android.view.View
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.tap
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.vips.girlvip.GirlVipDetailsActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class SVipDetailsTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** Opens the message menu's VIP entry from the home on [type]'s page, which shows [texts], and buys the level: its order is kept, unpaid, and the member does not hold it. */
    private fun buyFromMessageMenu(phone: String, type: Class<out Activity>, texts: List<String>, vipId: String, price: String) {
        val me = server.loginAs(phone).id
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        home.findViewById<View>(R.id.messageEntry).performClick()
        awaitMain { home.findViewById<View>(R.id.msgOtherTv)?.isShown == true }
        home.tap(R.id.msgOtherTv)
        val screen = openStarted(type)
        awaitMain { screen.findViewById<View>(R.id.buy).isShown }
        assertEquals(texts, visibleTexts(screen.window.decorView))
        moveClockOnForPayment()
        screen.tap(R.id.buy)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // The Alipay SDK, kept off the network and the clock moved on, answers 4000 (系统繁忙，请稍后再试): the payment fails.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        assertEquals("payFailed alipay $price 4000", ShadowLog.getLogsForTag("EventTracker").last().msg)
        val order = server.gift.orders.single()
        assertEquals(listOf(me, 2, vipId, price), listOf(order.userId, order.payType, order.vipId, order.amount))
        assertEquals(0, server.user(me).vipFlag)
    }

    @Test
    fun buyingTheSvipFromTheMessageMenuCreatesItsOrderAndEndsUnpaid() = buyFromMessageMenu("13900139000", SVipDetailsActivity::class.java, // 阿杰, a man without VIP
        listOf("返回", "SVIP会员", "未开通", "· 每月赠送60分钟视频通话\n· 专属SVIP标识\n· 私信优先展示", "￥68 立即开通"), "2", "68")

    @Test
    fun aWomanBuysTheGoddessVipFromGrowIncomeAndItEndsUnpaid() = buyFromMessageMenu("13300133000", GirlVipDetailsActivity::class.java, // 糖糖, a woman without VIP
        listOf("返回", "女神VIP", "未开通", "· 私信与通话收益提升\n· 专属VIP标识\n· 优先推荐给新朋友", "￥30 立即开通"), "1", "30")
}
