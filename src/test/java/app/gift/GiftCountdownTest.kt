package app.gift

import android.os.Looper
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.tap
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class GiftCountdownTest {
    private val server = startAppServer()
    private val me = server.loginAs("13800138000").id

    @After
    fun stop() = server.stopWhenAnswered()

    /** The home fetches the offer the server holds and shows it. */
    private fun showOffer(endsInMs: Long): GiftCountdownDialog {
        server.gift.offer(me, System.currentTimeMillis() + endsInMs, "<b>限时礼包</b>即将结束")
        Robolectric.buildActivity(IndexActivity::class.java).setup()
        awaitMain { (ShadowDialog.getLatestDialog() as? GiftCountdownDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as GiftCountdownDialog
    }

    private fun GiftCountdownDialog.seconds() = findViewById<TextView>(R.id.secondsView)!!.text.toString().toInt()

    /** A second goes by, on the wall clock the offer is counted against and on the main looper. */
    private fun oneSecond() {
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun countsDownAndClosesWhenTheOfferEnds() {
        // A first home takes the slow first call of a fresh test JVM; the short offer then goes to a second one.
        showOffer(60_000).dismiss()
        val dialog = showOffer(6000)
        assertTrue(visibleTexts(dialog.window!!.decorView).containsAll(listOf("限时礼包即将结束", "00")))
        val start = dialog.seconds()
        oneSecond()
        assertTrue(dialog.seconds() < start)
        Thread.sleep(dialog.hyGiftBean.hyGiftTime - System.currentTimeMillis() + 50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun goOpensRechargeAndCloses() {
        val dialog = showOffer(60_000)
        dialog.findViewById<TextView>(R.id.goButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RechargeActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("flag", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aMemberWithoutAnOfferSeesNoCountdown() {
        server.loginAs("13300133000")
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // The stand-in answers in turn, so the offer's answer comes before the gift pack's, asked later.
        tap(home.findViewById(R.id.giftPackEntry))
        awaitMain { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
