/*
 * Checks the gift panel's backpack against the app server. Giving a gift lowers its held count,
 * giving more than held is refused, the recharge and jump gifts start other screens, and the
 * voice-room refer gives as well. One IndexActivity controller hosts the panel and is destroyed in
 * the @After hook before the server stops. openPanel builds the activity, shows GiftDialogFragment
 * for the given refer and the friend, and waits until 玫瑰 is listed. textView searches the view
 * tree depth-first, and tapGift clicks the found label's parent view.
 */
package zyx.unico.sdk.widgets.giftbag

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.game.gamecenter.GameCenterActivity
import zyx.unico.sdk.main.home.IndexActivity
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class GiftBagTest {
    private val server = startAppServer()
    private val me = server.loginAs("13800138000").id
    /**
     * The friend is only looked up by phone for an id; the logged-in member stays 13800138000.
     */
    private val friend = server.user("13900139000").id

    private val screen = Robolectric.buildActivity(IndexActivity::class.java)

    @After
    fun stop() {
        screen.destroy()
        server.stopWhenAnswered()
    }

    /** Opens the gift panel for [refer] to the friend, as a chat or the voice room does. */
    private fun openPanel(refer: Int): View {
        val activity = screen.setup().get()
        val panel = GiftDialogFragment.newInstance(refer, friend)
        panel.show(activity.supportFragmentManager)
        // Running 300 ms of main looper time lets the dialog show and lay out before the wait
        // reads its texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitMain { panel.view?.let { "玫瑰" in visibleTexts(it) } == true }
        return panel.requireView()
    }

    private fun View.textView(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        // Children are searched in order and the first match wins, so a repeated text gives the
        // earliest view in the tree.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
        else -> null
    }

    /**
     * The click goes to the label's parent view, not to the label itself.
     */
    private fun View.tapGift(name: String) = (textView(name)!!.parent as View).performClick()

    @Test
    fun backpackListsGiftsAndGivingOneLowersItsCount() {
        val panel = openPanel(1)
        // The held counts shown are x5 for 玫瑰 and x2 for 棒棒糖, and 1280 is also among the panel's
        // texts.
        assertTrue(visibleTexts(panel).containsAll(listOf("玫瑰", "x5", "棒棒糖", "x2", "1280", "30")))
        panel.tapGift("玫瑰")
        panel.findViewById<View>(R.id.sendButton).performClick()
        awaitMain { "x4" in visibleTexts(panel) }
        // Giving one 玫瑰 takes the server's held count for gift 1 from 5 to 4, and the gift is
        // recorded as given to the friend.
        assertEquals(4, server.gift.held(me, 1))
        assertEquals(friend, server.gift.given.single().toId)
    }

    @Test
    fun givingMoreThanHeldIsRefused() {
        val panel = openPanel(1)
        panel.tapGift("棒棒糖")
        panel.findViewById<View>(R.id.pickerButton).performClick()
        // The count picker opens as a PopupWindow. Choosing the "10 十全十美" entry sets the send
        // count to 10, more than the 2 of 棒棒糖 held.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.textView("10 十全十美")!!.performClick()
        assertEquals("10", panel.findViewById<TextView>(R.id.sendCount).text.toString())
        panel.findViewById<View>(R.id.sendButton).performClick()
        // The refusal toast is read with no wait. The server count for gift 2 stays at 2 and
        // nothing is recorded as given.
        assertEquals("背包礼物数量不足", ShadowToast.getTextOfLatestToast())
        assertEquals(2, server.gift.held(me, 2))
        assertTrue(server.gift.given.isEmpty())
    }

    @Test
    fun rechargeAndJumpGiftsOpenTheirScreens() {
        val panel = openPanel(1)
        val started = shadowOf(RuntimeEnvironment.getApplication())
        panel.findViewById<View>(R.id.txtCharge).performClick()
        // The recharge link starts a screen with refer giftBagDialog.
        assertEquals("giftBagDialog", started.nextStartedActivity.getStringExtra("refer"))
        panel.tapGift("金蛋锤")
        assertEquals("使用", panel.findViewById<TextView>(R.id.sendLabel).text.toString())
        // For 金蛋锤 the send label reads 使用, and the type badge is INVISIBLE, which still keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, panel.findViewById<View>(R.id.typeBadge).visibility)
        panel.findViewById<View>(R.id.sendButton).performClick()
        val game = started.nextStartedActivity
        assertEquals(GameCenterActivity::class.java.name, game.component!!.className)
        assertEquals(2, game.getIntExtra("selectGameType", 0))
        // Idling the looper lets the panel close after the jump to the game center with
        // selectGameType 2. The server's count for gift 3 reads 1 afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(panel.isShown)
        assertEquals(1, server.gift.held(me, 3))
    }

    @Test
    fun voiceRoomBackpackGivesToo() {
        val panel = openPanel(4)
        panel.tapGift("棒棒糖")
        panel.findViewById<View>(R.id.sendButton).performClick()
        awaitMain { "x1" in visibleTexts(panel) && server.gift.given.isNotEmpty() }
        // Refer 4 is stored with the recorded gift, and the 棒棒糖 count shown goes from x2 to x1.
        assertEquals(4, server.gift.given.single().refer)
    }
}
