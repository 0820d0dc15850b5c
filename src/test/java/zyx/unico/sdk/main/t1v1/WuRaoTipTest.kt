/*
 * Checks the tip dialog activity about unwanted video pop-ups. Back does not close it, confirm
 * opens AntiHarassmentActivity and finishes it, and cancel only finishes it. open launches the tip
 * from a plain AppCompatActivity, then builds the activity from the intent that launch recorded,
 * so the test runs the intent the app itself sends.
 */
package zyx.unico.sdk.main.t1v1

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hiquan.R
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
import zyx.unico.sdk.main.personal.settings.main.AntiHarassmentActivity
import zyx.unico.sdk.main.t1v1.invite.T1v1WuRaoTipDialogActivity

@RunWith(RobolectricTestRunner::class)
class WuRaoTipTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): T1v1WuRaoTipDialogActivity {
        T1v1WuRaoTipDialogActivity.launch(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        // nextStartedActivity takes this intent off the application's queue. Each later read
        // therefore sees only activities started after the tip opened.
        return Robolectric.buildActivity(T1v1WuRaoTipDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun goToSettingsOpensAntiHarassmentAndBackIsIgnored() {
        val tip = open()
        assertEquals("不想收到视频弹窗？", tip.findViewById<TextView>(R.id.title).text.toString())
        tip.onBackPressed()
        // Back is ignored, so the tip is still open and the buttons below can still be tapped.
        assertFalse(tip.isFinishing)
        tip.findViewById<TextView>(R.id.confirm).performClick()
        assertEquals(AntiHarassmentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(tip.isFinishing)
    }

    @Test
    fun cancelOnlyCloses() {
        val tip = open()
        tip.findViewById<TextView>(R.id.cancel).performClick()
        assertTrue(tip.isFinishing)
        // Null means cancel started no activity, since open already took the launch intent off the
        // queue.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
