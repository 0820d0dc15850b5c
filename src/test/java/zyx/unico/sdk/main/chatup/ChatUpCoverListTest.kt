/*
 * Opens the chat-up cover list from its settings screen as member 13800138000 and checks the three
 * covers the server returns. The first cover starts checked and the second shows a start marker.
 * Tapping a check icon moves the choice and stores it on the server. Tapping a cover image starts
 * the photo viewer or the video viewer, depending on the cover.
 */
package zyx.unico.sdk.main.chatup

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.awaitMain
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class ChatUpCoverListTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun coversAreShownOpenedInTheViewersAndOneIsChosen() {
        server.loginAs("13800138000")
        open(ChatupSettingsActivity::class.java).tap(R.id.coversButton)
        val covers = openStarted(ChatUpCoverListActivity::class.java)
        val list = covers.findViewById<RecyclerView>(R.id.coverList)
        // A row counts as checked when its icon's drawable was created from the checked resource,
        // so the list of flags shows which row is chosen.
        fun checks() = (0 until list.childCount).map {
            shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.checkIcon).drawable).createdFromResId == R.mipmap.icon_pic_checked
        }
        awaitMain { list.childCount == 3 }
        assertEquals(listOf(true, false, false), checks())
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.coverStart).visibility)

        tap(list.getChildAt(2).findViewById(R.id.checkIcon))
        awaitMain { checks() == listOf(false, false, true) }
        // Choosing the third row stores that cover's file URL as member 100001's checked cover on
        // the server.
        assertEquals(server.url() + "files/cover-3.jpg", server.chatUp.checkedCover(100001))

        tap(list.getChildAt(0).findViewById(R.id.coverImage))
        nextStarted(PhotoViewerActivity::class.java)
        // The second cover, the one showing a start marker, opens the video viewer rather than the
        // photo viewer.
        tap(list.getChildAt(1).findViewById(R.id.coverImage))
        nextStarted(VideoViewerActivity::class.java)
    }
}
