/*
 * Checks the home screen's entries as 糖糖: on a small screen the last entry, below the visible
 * area, can be scrolled to and opens the message list, and the other entries open real-name
 * verification, the stream preview, a voice room by the number typed, and the gift pack pay sheet
 * for pack 12. Screens are opened from the intents the home screen records, with the room and pay
 * screens loading from the test server.
 */
package zyx.unico.sdk.main.home

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import app.room.TpRoomManager
import audio.lpt.room.TpRoomActivity
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.text
import zyx.unico.sdk.main.hd.timegiftbag.TimeGiftPaySelectActivity
import zyx.unico.sdk.main.letter.conversationlist.MessageListFragment
import zyx.unico.sdk.main.personal.verify.RealNameAuthActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class IndexActivityTest {
    private val server = startAppServer()

    @After
    fun stop() {
        // The voice room test joins a room; it is left before the server stops so room state does
        // not reach the next test.
        TpRoomManager.leave()
        server.stopWhenAnswered()
    }

    private fun home(): IndexActivity = server.loginAs("13300133000").let { open(IndexActivity::class.java) }

    /**
     * A 360x640 dp screen is small enough that the message entry starts below the visible area.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theLastEntryCanBeScrolledToAndTapped() {
        val home = home()
        val last = home.findViewById<View>(R.id.messageEntry)
        // Not visible before scrolling.
        assertFalse(last.getGlobalVisibleRect(Rect()))
        (home.findViewById<View>(R.id.userName).parent.parent as ScrollView).scrollTo(0, last.bottom)
        // Lets the scroll apply before visibility is checked.
        awaitMain { true }
        assertTrue(last.getGlobalVisibleRect(Rect()))
        tap(last)
        // The entry shows the message list as a fragment of the home screen.
        assertTrue(home.supportFragmentManager.fragments.any { it is MessageListFragment })
    }

    @Test
    fun theNewEntriesOpenTheirScreens() {
        val home = home()
        home.tap(R.id.realNameEntry)
        nextStarted(RealNameAuthActivity::class.java)
        home.tap(R.id.streamPreviewEntry)
        nextStarted(StreamPreviewActivity::class.java)

        // 9999 names no room on the server: the room screen opens, shows 房间不存在 and finishes.
        home.findViewById<EditText>(R.id.roomNoInput).setText("9999")
        home.tap(R.id.voiceRoomEntry)
        val unknown = openStarted(TpRoomActivity::class.java)
        awaitMain { unknown.isFinishing }
        assertEquals("房间不存在", ShadowToast.getTextOfLatestToast())
        // 8001 is the room the server names 深夜电台.
        home.findViewById<EditText>(R.id.roomNoInput).setText("8001")
        home.tap(R.id.voiceRoomEntry)
        val room = openStarted(TpRoomActivity::class.java)
        awaitMain { room.text(R.id.roomName) == "深夜电台" }

        home.tap(R.id.giftPackEntry)
        // The gift pack entry starts its screen asynchronously, so the test waits for the start.
        awaitMain { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val pay = openStarted(TimeGiftPaySelectActivity::class.java)
        // Pack 12 at 6 yuan, the same sheet TimeGiftPayTest opens by hand.
        assertEquals("12", pay.intent.getStringExtra("extra_gift_pack_id"))
        assertEquals("确认支付￥6元", pay.text(R.id.payBtn))
    }
}
