/*
 * Checks the cover video screen, which depends on the member's real-person status. Before the
 * check it shows a toast and offers no way to add a video; after updateRealPersonAuth succeeds, a
 * picked five-second video can be submitted, shows as under review, and after server approval the
 * review label hides. openCoverVideo reopens the screen each time and waits for initial loading to
 * end, so each stage reads the member's current profile.
 */
package zyx.unico.sdk.main.personal.profile

import android.view.View
import app.api.AccountManager
import app.api.ApiCallback
import app.api.updateRealPersonAuth
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.latestDialog
import standin.loginAs
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.text
import standin.openHomePastOffer
import zyx.unico.sdk.main.personal.covervideo.FemaleVideoActivity
import zyx.unico.sdk.tools.Util
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class CoverVideoTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    private fun openCoverVideo(): FemaleVideoActivity {
        // The screen is started from the home activity that openHomePastOffer returns.
        FemaleVideoActivity.start(openHomePastOffer())
        return openStarted(FemaleVideoActivity::class.java).also { page ->
            awaitMain { page.findViewById<View>(R.id.initLoading).visibility == View.GONE }
        }
    }

    @Test
    fun aCoverVideoIsRefusedBeforeTheRealPersonCheckAndSubmittedAfterIt() {
        server.loginAs("13800138000")
        var page = openCoverVideo()
        page.tap(R.id.contentImage)
        assertEquals("请先完成真人认证", ShadowToast.getTextOfLatestToast())
        assertNull(latestDialog()) // no choice of recording or picking a video

        var checked = false
        // Completes the real-person check directly through the API, with two files served by the
        // app server, rather than through its screens.
        AccountManager.getInstance().updateRealPersonAuth(server.url() + "files/avatar.jpg", server.url() + "files/photo.jpg",
            object : ApiCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    checked = true
                }
            })
        awaitMain { checked }
        page = openCoverVideo()
        awaitMain { Util.currentUser().realPersonStatus == 2 } // the screen reloads the member's profile
        page.tap(R.id.contentImage)
        tapSheetItem("添加视频")
        // A 5000 ms video, long enough for the screen to accept it and offer 提交视频.
        answerPicker(page, videoFile("cover.mp4", 5000))
        assertEquals("提交视频", page.text(R.id.confirm))
        page.tap(R.id.confirm)
        awaitMain { page.findViewById<View>(R.id.contentState).visibility == View.VISIBLE }
        assertEquals("审核中", page.text(R.id.contentState))
        assertEquals("重新上传", page.text(R.id.confirm))
        // A submitted cover starts at videoStatus 0; approving it by its record id lets the next
        // opening show it as accepted.
        assertEquals(0, server.video.cover(100001).videoStatus)
        server.video.approve(server.video.cover(100001).id)
        page = openCoverVideo()
        // After approval the review label is gone and confirm is enabled for another upload.
        awaitMain { page.findViewById<View>(R.id.contentState).visibility == View.GONE && page.findViewById<View>(R.id.confirm).isEnabled }
    }
}
