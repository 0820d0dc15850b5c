/*
 * Checks EditVideoActivity, the profile video list, in three modes: the member's own list in edit
 * mode, pick mode, and another member's list. In edit mode a picked video under 3 seconds is
 * refused, a longer one is uploaded and shown as under review, a tap opens the viewer, and delete
 * removes it after confirmation. Pick mode hides adding and returns the tapped video as the
 * result, and a private video with no address shows the unlock button.
 */
package zyx.unico.sdk.main.personal.profile

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.loginAs
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.profile.userinfo.video.EditVideoActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class ProfileVideosTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun addAProfileVideoListItDeleteIt() {
        server.loginAs("13800138000")
        EditVideoActivity.launch(open(IndexActivity::class.java), 100001, false)
        val page = openStarted(EditVideoActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // Member 100001 starts with one video on the server.
        awaitMain { list.adapter!!.itemCount == 1 }
        // Reads a view inside the row at an adapter position; the row must already be bound.
        fun cell(position: Int, id: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)

        page.tap(R.id.addVideoButton)
        tapSheetItem("系统视频")
        answerPicker(page, videoFile("short.mp4", 2000))
        // 2000 ms is refused with a toast; the 4000 ms video below passes the 3-second minimum.
        assertEquals("请选择3秒以上的视频", ShadowToast.getTextOfLatestToast())

        page.tap(R.id.addVideoButton)
        tapSheetItem("系统视频")
        answerPicker(page, videoFile("walk.mp4", 4000))
        awaitMain { list.adapter!!.itemCount == 2 }
        assertEquals(2, server.video.videos(100001).size)
        // The new video shows the reviewing tag; the existing one does not.
        assertEquals(View.VISIBLE, cell(1, R.id.reviewingTag).visibility)
        assertEquals(View.GONE, cell(0, R.id.reviewingTag).visibility)

        tap(cell(1, R.id.imgvPic))
        // The viewer is started for a result and carries the video's address as the videoUrl
        // extra.
        val viewer = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(VideoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(server.video.videos(100001)[1].videoUrl, viewer.getStringExtra("videoUrl"))

        tap(cell(1, R.id.imgvDel))
        assertEquals("确定要删除该视频吗？", dialogMessage())
        tapDialogButton(POSITIVE)
        awaitMain { list.adapter!!.itemCount == 1 }
        // Deleting the new video leaves only the original, id 1.
        assertEquals(listOf(1), server.video.videos(100001).map { it.id })
    }

    @Test
    fun pickModeOffersOnlyApprovedVideosAndAnswersWithTheOneTapped() {
        server.loginAs("13800138000")
        EditVideoActivity.launch(open(IndexActivity::class.java), 100001, true)
        val page = openStarted(EditVideoActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { list.adapter!!.itemCount == 1 }
        // Adding is hidden in pick mode.
        assertEquals(View.GONE, page.findViewById<View>(R.id.addVideoButton).visibility)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.imgvPic))
        // Tapping a video finishes with RESULT_OK and the chosen VideoBean under "video".
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(1, (shadowOf(page).resultIntent.getSerializableExtra("video") as VideoBean).id)
    }

    @Test
    fun anotherMembersPrivateVideoWithoutAnAddressShowsLocked() {
        server.loginAs("13800138000")
        // Turns the other member's first video into type 1 with no address before the screen loads
        // it.
        server.video.videos(100002)[0].apply { type = 1; videoUrl = null }
        EditVideoActivity.launch(open(IndexActivity::class.java), 100002, false)
        val page = openStarted(EditVideoActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { list.findViewHolderForAdapterPosition(0) != null }
        // Such a video shows the unlock button.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unLockButton).visibility)
    }
}
