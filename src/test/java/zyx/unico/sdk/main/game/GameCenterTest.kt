/*
 * Follows one path from app launch to the game center and back: the launch reloads the config, the
 * launcher opens the home screen, its entry opens the game center, and entering and leaving that
 * screen joins and leaves the server's chat room game_room_1. Each activity is built from the
 * intent the previous step recorded on the application.
 */
package zyx.unico.sdk.main.game

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.config.ConfigManager
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.game.gamecenter.GameCenterActivity
import zyx.unico.sdk.main.home.IndexActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class GameCenterTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun theHomeOpensTheGameCenterTabsSwitchAndTheGameRoomIsEnteredAndLeft() {
        val me = server.loginAs("13800138000")
        // Kept so the wait below can tell the bean loaded by this launch from one left behind
        // earlier.
        val before = ConfigManager.instance.startInitBean
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Identity, not equality: only a new object shows this launch loaded the config.
        awaitMain { ConfigManager.instance.startInitBean.let { it != null && it !== before } }

        val app = RuntimeEnvironment.getApplication()
        // The launcher's start of the home screen is read from the application's record.
        val home = Robolectric.buildActivity(IndexActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        home.findViewById<View>(R.id.gameCenterEntry).performClick()
        val controller = Robolectric.buildActivity(GameCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val pager = controller.get().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(0, pager.currentItem)
        // Opening the first page joins the member to game_room_1 on the server.
        awaitMain { me.id in server.chatRoomMembers("game_room_1") }

        controller.get().findViewById<View>(R.id.tv3).performClick()
        // tv3 selects the third page, index 2.
        assertEquals(2, pager.currentItem)
        controller.get().findViewById<View>(R.id.back).performClick()
        // Robolectric moves no lifecycle by itself when back finishes the activity, so pause is
        // driven by hand; the membership check below waits for the leave after it.
        controller.pause()
        awaitMain { me.id !in server.chatRoomMembers("game_room_1") }
    }
}
