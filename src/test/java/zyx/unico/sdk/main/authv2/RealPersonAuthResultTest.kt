/*
 * Checks the real-person verification result screen against the server. The capture screen starts
 * the result screen with a photo URL, and the result screen shows the server's verdict for the
 * logged-in member. A pass offers only a button that closes the screen. When the member has no
 * avatar, the check fails, the main button offers to change the avatar and a visible retry button
 * reopens capture.
 */
package zyx.unico.sdk.main.authv2

import android.view.View
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class RealPersonAuthResultTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * A real capture activity serves only as the context for start. The result screen is then
     * built from the intent that start recorded.
     */
    private fun submit(photo: String): RealPersonAuthResultActivity {
        RealPersonAuthResultActivity.start(Robolectric.buildActivity(RealPersonAuthCaptureActivity::class.java).setup().get(), photo)
        return Robolectric.buildActivity(RealPersonAuthResultActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun RealPersonAuthResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aPhotoThatMatchesAnAvatarPasses() {
        // Gives the member an avatar on the server before login, so the check has an avatar to
        // compare the photo with.
        server.user("13800138000").avatar = server.url() + "upload/avatar.jpg"
        server.loginAs("13800138000")
        val result = submit(server.url() + "upload/photo.jpg")
        awaitMain { result.text(R.id.hintView) == "真人认证已通过" }
        assertEquals("知道了", result.text(R.id.actionButton))
        assertEquals(View.GONE, result.findViewById<View>(R.id.reauthButton).visibility)
        // Moves the clock a second so the debounced button takes the click; the pass button then
        // finishes the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        result.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun withoutAnAvatarTheCheckFailsAndOffersToRetry() {
        server.loginAs("13800138000")
        val result = submit(server.url() + "upload/photo.jpg")
        awaitMain { result.text(R.id.hintView) == "请先上传本人真实头像" }
        assertEquals("修改头像", result.text(R.id.actionButton))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.reauthButton).visibility)
        // Same clock move, so the retry click counts and the capture screen is started again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        result.findViewById<View>(R.id.reauthButton).performClick()
        assertEquals(RealPersonAuthCaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
