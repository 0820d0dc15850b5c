/*
 * Exercises the publish screen reached from the dynamic square: writing text, picking photos or a
 * video, reordering, saving, and cancelling during upload, then checks the post the server stored
 * and the feed's new top row. openPublish logs in as 小鹿 and returns the feed, already showing its
 * three rows, together with the publish activity started from it, so each test can wait for one
 * more row. Photos are real PNG files written by picture and handed back as a picker result;
 * pickPhotos repeats the menu and result steps, and publishVideo does the same for a video whose
 * first frame is known.
 */
package zyx.unico.sdk.main.dynamic

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog
import standin.NEGATIVE
import standin.awaitMain
import standin.latestDialog
import standin.tap
import standin.tapDialogButton
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.dynamic.publish.DynamicPublishActivity
import zyx.unico.sdk.main.personal.profile.answerPicker
import zyx.unico.sdk.main.personal.profile.videoFile
import java.io.File
import java.net.URL
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class DynamicPublishTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** A picture file of [w] x [h] px. */
    private fun picture(name: String, w: Int, h: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        // PNG ignores the quality argument; the file's pixel size is what the server later reports
        // as the image's width and height.
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** 小鹿's feed with its three posts, and the publish screen opened from it. */
    private fun openPublish(): Pair<RecyclerView, DynamicPublishActivity> {
        server.loginAs("13800138000")
        val square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        val feed = square.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the three existing posts before publishing, so a fourth row can only be the
        // new post.
        feed.rows(3)
        square.findViewById<View>(R.id.startPublish).performClick()
        return feed to Robolectric.buildActivity(DynamicPublishActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
    }

    @Test
    fun aTextWithTwoPhotosIsPublishedAndShowsInTheFeed() {
        val (feed, publish) = openPublish()
        val save = publish.findViewById<TextView>(R.id.btnSave)
        // Save starts disabled, with neither text nor media.
        assertFalse(save.isEnabled)

        publish.findViewById<EditText>(R.id.editContent).setText("海边的日落")
        // The counter is characters typed over the limit: 海边的日落 is 5 characters, so 5/250.
        assertEquals("5/250", publish.findViewById<TextView>(R.id.tvCount).text.toString())
        // With no media the grid holds only the add cell, whose click opens the media menu.
        publish.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].performClick()
        assertEquals(listOf("添加图片", "拍摄照片", "拍摄视频", "添加视频"), menuItems())
        tapMenuItem("添加图片")
        // The picker was started for a result; the test answers it itself with a ClipData of two
        // file URIs, the multi-select form.
        val pick = shadowOf(publish).nextStartedActivityForResult
        val photos = listOf(picture("a.png", 400, 300), picture("b.png", 300, 400)).map { Uri.fromFile(it) }
        val result = Intent().apply { clipData = ClipData.newRawUri("", photos[0]).apply { addItem(ClipData.Item(photos[1])) } }
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, result)
        val grid = publish.findViewById<RecyclerView>(R.id.recyclerView)
        // 3 cells are the two photos plus the add cell.
        assertEquals(3, grid.rows(3).size)
        assertTrue(save.isEnabled)
        // drag the second photo before the first (the move ItemTouchHelper reports)
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(grid.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        // The ItemTouchHelper is read as item decoration 0, because attaching one adds it as a
        // decoration, and its private mCallback is called directly. Moving holder 1 onto holder 0
        // swaps the photos, so the server gets the 300x400 one first, as asserted below.
        drag.onMove(grid, grid.findViewHolderForAdapterPosition(1)!!, grid.findViewHolderForAdapterPosition(0)!!)

        save.performClick()
        // Save uploads in the background; the activity finishes once the post is stored.
        awaitMain { publish.isFinishing }
        assertEquals("动态发布成功，审核通过后可见", ShadowToast.getTextOfLatestToast())
        // The new post is the server's last; 100001 is the logged-in 小鹿.
        val post = server.dynamic.posts.last()
        assertEquals("海边的日落" to 100001, post.content to post.memberId)
        assertEquals(listOf(300 to 400, 400 to 300), post.images.map { it.width to it.height })
        // Every image sits under the test server's files path and reads back non-empty.
        assertTrue(post.images.all { it.imgUrl.startsWith(server.url() + "files/") && URL(it.imgUrl).readBytes().isNotEmpty() })

        // The feed refreshes by itself after publishing; a fourth row means the post arrived.
        awaitMain { feed.rows(4).size == 4 }
        val top = feed.rows(4)[0]
        assertTrue(visibleTexts(top).contains("海边的日落"))
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.pic22).visibility)
    }

    /** Picks [photos] on the publish screen through the system picker. */
    private fun DynamicPublishActivity.pickPhotos(photos: List<Uri>) {
        // Index 0 is the add cell while the grid holds no media.
        findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].performClick()
        tapMenuItem("添加图片")
        // The first URI starts the ClipData and the rest are added as items, so photos must not be
        // empty.
        val clip = ClipData.newRawUri("", photos[0]).apply { photos.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Answers, with RESULT_OK, the picker activity the menu just started.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    @Test
    fun cancellingWhileThePhotosAreCompressedPublishesNothing() {
        val (_, publish) = openPublish()
        // Post count before the attempt, to show that nothing is added.
        val posts = server.dynamic.posts.size
        // Nine photos are picked; the cancel comes right after save, while they are being
        // compressed.
        publish.pickPhotos((1..9).map { Uri.fromFile(picture("p$it.png", 400, 300)) })
        publish.findViewById<View>(R.id.btnSave).performClick()
        publish.loadingDialog.cancel() // closed by the user: the cancel prompt shows
        // Waits for the confirm dialog, recognised by its negative button reading 取消上传.
        awaitMain { (latestDialog() as? AlertDialog)?.getButton(NEGATIVE)?.text == "取消上传" }
        tapDialogButton(NEGATIVE)
        // An 8-second wall-clock window: if an upload went on after the cancel, its post would
        // appear within it and fail the assertion below.
        val end = System.currentTimeMillis() + 8000
        awaitMain { System.currentTimeMillis() > end || server.dynamic.posts.size > posts }
        assertEquals(posts, server.dynamic.posts.size)
        // The screen stays open after cancelling.
        assertFalse(publish.isFinishing)
    }

    /** Publishes a five-second video from the feed's publish screen; returns the feed, where it shows on top. */
    private fun publishVideo(): RecyclerView {
        // Starts from a fresh login and feed; the video becomes the fourth post.
        val (feed, publish) = openPublish()
        publish.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].performClick()
        tapMenuItem("添加视频")
        val video = videoFile("walk.mp4", 5000) // its first frame, the cover the publish screen uploads, is red
        // Registers a red 16x9 frame at time 1 for this file's path, which the frame retriever
        // then returns as the cover.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.absolutePath), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        answerPicker(publish, video)
        publish.findViewById<View>(R.id.btnSave).performClick()
        awaitMain { publish.isFinishing }
        assertEquals(1, server.dynamic.posts.last().type)
        // Four rows put the video post on top.
        awaitMain { feed.rows(4).size == 4 }
        return feed
    }

    @Test
    fun aRowThatShowedAVideoShowsNoVideoOverTheNextPostsPhotos() {
        val feed = publishVideo()
        // The feed's context is the square activity openPublish built.
        val square = feed.context as DynamicSquareActivity
        tap(square.findViewById(R.id.startPublish))
        val publish = Robolectric.buildActivity(DynamicPublishActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        publish.pickPhotos(listOf(picture("a.png", 400, 300), picture("b.png", 300, 400)).map { Uri.fromFile(it) })
        publish.findViewById<View>(R.id.btnSave).performClick()
        awaitMain { publish.isFinishing }
        // Five rows: three earlier posts, the video, and the photo post now on top.
        awaitMain { feed.rows(5).size == 5 }
        // The top row now belongs to the photo post; its video icon and video view must be GONE,
        // with nothing left over from the video shown there before.
        val top = feed.rows(5)[0]
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.pic22).visibility)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.videoIcon, R.id.localVideoView).map { top.findViewById<View>(it).visibility })
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, so the cover's colour can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVideoPostShowsTheCoverUploadedWithItInTheFeed() {
        val feed = publishVideo()
        val cover = feed.rows(4)[0].findViewById<ImageView>(R.id.pic11)
        // The cover loads from the server; the check waits until it is a bitmap.
        awaitMain { cover.drawable is BitmapDrawable }
        // The centre pixel is sampled, away from edges that scaling could blend.
        val middle = (cover.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
        // Loose bounds instead of exact red allow for encoding and scaling of the uploaded cover.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60)
    }
}
