package zyx.unico.sdk.main.vips.svip

import android.view.View
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity

@RunWith(RobolectricTestRunner::class)
class SVipDetailsTest {
    private val server = startAppServer()
    private val me = server.loginAs("13900139000").id // 阿杰, a man without VIP

    @After
    fun stop() = server.stop()

    @Test
    fun buyingTheSvipFromTheMessageMenuCreatesItsOrderAndEndsUnpaid() {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        home.findViewById<View>(R.id.messageEntry).performClick()
        awaitMain { home.findViewById<View>(R.id.msgOtherTv)?.isShown == true }
        home.tap(R.id.msgOtherTv)
        val screen = openStarted(SVipDetailsActivity::class.java)
        awaitMain { screen.findViewById<View>(R.id.buy).isShown }
        assertEquals(listOf("返回", "SVIP会员", "未开通", "· 每月赠送60分钟视频通话\n· 专属SVIP标识\n· 私信优先展示", "￥68 立即开通"),
            visibleTexts(screen.window.decorView))
        screen.tap(R.id.buy)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // The Alipay SDK answers without the Alipay app or its server: the payment does not complete.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        val order = server.gift.orders.single()
        assertEquals(listOf(me, 2, "2", "68"), listOf(order.userId, order.payType, order.vipId, order.amount))
        assertEquals(0, server.user(me).vipFlag)
    }
}
