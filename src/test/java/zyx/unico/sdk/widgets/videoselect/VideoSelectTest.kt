/*
 * Drives the video picker under Robolectric against a fake media store of three videos. The page
 * opens with a limit of two, two videos are checked and a third is refused with a toast. Saving
 * must then finish the page with RESULT_OK and the two picked paths under "video_path".
 */
package zyx.unico.sdk.widgets.videoselect

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.open
import standin.tap

/** The device's videos as the media store lists them, oldest first. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every argument is ignored, so each query gets the same three rows whatever it asks for.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID)).apply {
            addRow(arrayOf("/sdcard/DCIM/beach.mp4", 1))
            addRow(arrayOf("/sdcard/DCIM/party.mp4", 2))
            addRow(arrayOf("/sdcard/Movies/cat.mp4", 3))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class VideoSelectTest {
    @Test
    fun pickTwoLocalVideosNewestFirst() {
        // Registered before the page opens, so the page's media query reaches this fake.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val page = open(VideoSelectActivity::class.java, Intent().putExtra("EXTRA_MAX_NUM", 2))
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { list.adapter!!.itemCount == 4 } // the record cell and three videos
        // The holder is looked up at each call, and the !! fails the test if that row is not laid
        // out.
        fun check(position: Int) = tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.imgv_check))

        // Newest first, position 1 is cat.mp4 and position 3 is beach.mp4.
        check(1)
        check(3)
        check(2)
        assertEquals("最多选择2个视频", ShadowToast.getTextOfLatestToast())
        page.tap(R.id.btnSave)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // cat before beach matches both the order of checking and the list's newest-first order.
        assertEquals(listOf("/sdcard/Movies/cat.mp4", "/sdcard/DCIM/beach.mp4"), shadowOf(page).resultIntent.getStringArrayListExtra("video_path"))
    }
}
