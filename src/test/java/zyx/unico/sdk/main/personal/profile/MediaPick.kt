package zyx.unico.sdk.main.personal.profile

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import standin.latestDialog
import standin.awaitMain
import java.io.File

/** A small video file of [durationMs], 720 x 1280, as the media framework would read it. */
fun videoFile(name: String, durationMs: Long): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
    writeBytes(ByteArray(4096) { it.toByte() })
    val source = DataSource.toDataSource(absolutePath)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
}

/** The items of the action sheet on screen. */
fun sheetItems(): List<String> = (latestDialog() as AlertDialog).listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

/** Taps the item [text] of the action sheet on screen. */
fun tapSheetItem(text: String) {
    val list = (latestDialog() as AlertDialog).listView
    val position = sheetItems().indexOf(text)
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    awaitMain { true }
}

/** Answers the system photo picker that [activity] opened with [file]. */
fun answerPicker(activity: Activity, file: File) {
    // skips the screens started plainly (request code -1) before the picker
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.requestCode >= 0 }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}
