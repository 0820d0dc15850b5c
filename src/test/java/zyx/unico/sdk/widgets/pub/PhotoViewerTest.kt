/*
 * Checks PhotoViewerActivity. A plain photo shows and closes on a tap, a locked photo asks to
 * unlock with coins, and a burn photo with showTime counts down and closes the viewer, but only
 * once its page has been shown. view launches the viewer from a BaseActivity with a shared-element
 * view and the photos, starting at index 0, then builds the viewer from the intent started for
 * result. page searches the pager's views for an id, so it returns the first page holding it. The
 * burn tests pause the Choreographer, so animation frames come only as frames or idleMainLooper
 * let time pass.
 */
package zyx.unico.sdk.widgets.pub

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.latestDialog
import standin.loginAs
import standin.startAppServer
import standin.tapDialogButton
import zyx.unico.sdk.bean.Photo
import java.io.File
import java.util.concurrent.TimeUnit
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** A small picture file the viewer loads. */
    private val picture = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply {
        // A 40 by 30 PNG written to the cache directory gives the viewer a real file URI to load.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.toURI().toString()

    private fun view(vararg photos: Photo): PhotoViewerActivity {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The callback is empty because the test only needs the intent that launchPhotos starts.
        PhotoViewerActivity.launchPhotos(host, View(host).apply { transitionName = "photo" }, arrayListOf(*photos), 0, "test") { _, _, _, _ -> }
        return Robolectric.buildActivity(PhotoViewerActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    private fun PhotoViewerActivity.page(id: Int): View? = findViewById<View>(R.id.viewPager).findViewById(id)

    /** Lets animation frames of 16 ms pass until [done] holds, or for [ms] when [done] is not given. */
    private fun frames(ms: Int = 5000, done: () -> Boolean = { false }) {
        // Time is counted down in 16 ms frames until none is left. For example, frames(3000) runs
        // 188 frames, 3008 ms, since 8 ms is still left after 187 frames. The 5 ms real sleep
        // gives other threads time between frames.
        var left = ms
        while (!done() && left > 0) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            left -= 16
            Thread.sleep(5)
        }
    }

    @Test
    fun aPhotoShowsAndATapClosesTheViewer() {
        server.loginAs("13800138000")
        val viewer = view(Photo(picture, picture))
        awaitMain { viewer.page(R.id.photoView)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, viewer.page(R.id.mask)?.visibility)
        // The queue is cleared first, so the null check below sees only activities started after
        // the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        viewer.page(R.id.photoView)!!.performClick()
        awaitMain { viewer.isFinishing }
        assertEquals(-2, shadowOf(viewer).resultCode)
        // A further second of looper time passes before the check that nothing new was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) // it stays closed
    }

    @Test
    fun aLockedPhotoAsksToUnlockWithCoins() {
        server.loginAs("13800138000")
        val viewer = view(Photo(picture, picture, imageId = 7, lockThumb = true))
        awaitMain { latestDialog() != null }
        assertEquals("花费20金币解锁查看（你有1280金币）", dialogMessage())
        // While locked, the original view is visible and the photo view is INVISIBLE. Unlocking
        // swaps them, and the original goes GONE.
        assertEquals(View.VISIBLE, viewer.page(R.id.original)?.visibility)
        assertEquals(View.INVISIBLE, viewer.page(R.id.photoView)?.visibility)
        tapDialogButton(POSITIVE)
        awaitMain { viewer.page(R.id.photoView)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, viewer.page(R.id.original)?.visibility)
        // The photo unlock is recorded for member 100001 with 0 and image id 7, where the video
        // test records 1 and its own id.
        assertTrue(server.unlock.isUnlocked(100001, 0, 7))
        // The balance drops from 1280 to 1260, the 20 coins named in the dialog.
        assertEquals(1260, server.gift.coins(100001))
    }

    @Test
    fun aBurnPhotoCountsDownAndCloses() {
        server.loginAs("13800138000")
        ShadowChoreographer.setPaused(true) // animation frames come only as the test lets time pass
        val viewer = view(Photo(picture, picture, showTime = 3))
        frames { viewer.page(R.id.countDown)?.visibility == View.VISIBLE }
        val countDown = viewer.page(R.id.countDown) as TextView
        assertEquals("3", countDown.text.toString())
        // 125 frames of 16 ms make 2000 ms of a 3-second showTime. The check accepts 1 or 2 so
        // that the frame timing need not land exactly on a second.
        repeat(125) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) } // 2 s
        assertTrue(countDown.text.toString().toInt() in 1..2)
        assertFalse(viewer.isFinishing)
        // 190 frames add 3040 ms, 5040 ms in all, well past the 3-second showTime.
        repeat(190) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) } // 3 s more
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun aBurnPhotoBesideTheOneViewedCountsDownOnlyOnceShown() {
        server.loginAs("13800138000")
        ShadowChoreographer.setPaused(true)
        val viewer = view(Photo(picture, picture), Photo(picture, picture, showTime = 1))
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        // Both pages are laid out and shown. The viewer stays on the plain photo for 3 s, which
        // must not close it even though the neighbour's showTime is 1.
        frames { pager.childCount == 2 && (0..1).all { pager.getChildAt(it).findViewById<View>(R.id.photoView).isShown } }
        frames(3000)
        assertFalse(viewer.isFinishing)
        pager.currentItem = 1
        // Once the burn photo is shown, 2 s is past its 1-second showTime.
        frames(2000)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun aPageTakenBackForAnotherPhotoDropsTheCountdownItShowed() {
        server.loginAs("13800138000")
        ShadowChoreographer.setPaused(true)
        // Eight photos: a burn photo of 2 s first, then seven plain ones whose query strings give
        // each its own URL.
        val viewer = view(Photo(picture, picture, showTime = 2), *Array(7) { Photo("$picture?$it", "$picture?$it") })
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        frames { viewer.page(R.id.countDown)?.visibility == View.VISIBLE }
        (1..4).forEach { pager.currentItem = it } // on the fifth photo the burn photo's page comes back for the eighth
        frames(3000)
        assertFalse(viewer.isFinishing)
        // 3 s, longer than the burn photo's showTime of 2, passed without closing the viewer, and
        // no page still shows a countdown.
        assertTrue((0 until pager.childCount).none { pager.getChildAt(it).findViewById<View>(R.id.countDown).isShown })
    }
}
