package zyx.unico.sdk.main.personal.profile

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import standin.latestDialog
import standin.tap
import java.io.File

/** A small video file of [durationMs], 720 x 1280, as the media framework would read it. */
fun videoFile(name: String, durationMs: Long): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
    writeBytes(ByteArray(4096) { it.toByte() })
    val source = DataSource.toDataSource(absolutePath)
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
}

/** Taps the item [text] of the action sheet on screen. */
fun tapSheetItem(text: String) {
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    tap(find(latestDialog()!!.window!!.decorView)!!)
}

/** Answers the system photo picker that [activity] opened with [file]. */
fun answerPicker(activity: Activity, file: File) {
    // skips the screens started plainly (request code -1) before the picker
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.requestCode >= 0 }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}
