/*
 * Checks that a locked video in VideoViewerActivity loads without playing, asks to unlock with
 * coins, plays once unlocked and closes on a tap. The viewer is launched from a BaseActivity with
 * a shared-element view, a clip URL on the app server, and the values 720, 1280, true and 9, then
 * built from the intent started for result. Playback state is read through Robolectric's
 * ShadowVideoView.
 */
package zyx.unico.sdk.widgets.pub

import android.view.View
import android.widget.VideoView
import app.base.BaseActivity
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVideoView
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.latestDialog
import standin.loginAs
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.stopWhenAnswered
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoViewerTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun aLockedVideoPlaysOnceUnlocked() {
        server.loginAs("13800138000")
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        VideoViewerActivity.launch(host, View(host).apply { transitionName = "video" }, server.url() + "files/clip.mp4", 720, 1280, true, 9)
        val viewer = Robolectric.buildActivity(VideoViewerActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        val video = shadowOf(viewer.findViewById<VideoView>(R.id.videoView))
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.lockButton).visibility)
        assertTrue(video.currentVideoState != ShadowVideoView.START) // loaded, not playing
        awaitMain { latestDialog() != null }
        // Unlocking this video costs 50 coins against a balance of 1280.
        assertEquals("花费50金币解锁查看（你有1280金币）", dialogMessage())
        tapDialogButton(POSITIVE)
        // The lock button going GONE marks the unlock as handled; the mask and playback are
        // checked only after it.
        awaitMain { viewer.findViewById<View>(R.id.lockButton).visibility == View.GONE }
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.mask).visibility)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // The video unlock is recorded for member 100001 with 1 and id 9, the id passed to launch,
        // where the photo test records 0.
        assertTrue(server.unlock.isUnlocked(100001, 1, 9))

        // The queue is cleared first, so the null check below sees only activities started after
        // the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        tap(viewer.findViewById<View>(R.id.videoView).parent as View) // a tap closes the viewer
        assertTrue(viewer.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) // and it stays closed
    }
}
