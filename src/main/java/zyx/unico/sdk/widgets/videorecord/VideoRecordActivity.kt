package zyx.unico.sdk.widgets.videorecord

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.base.BaseActivity
import java.io.File

/**
 * Records a video with the device's camera app into the app's cache and answers the caller (which
 * started it with [start], request code 143) with the file's path.
 */
class VideoRecordActivity : BaseActivity() {
    private var file: File? = null

    private val capture = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        val recorded = file?.takeIf { saved && it.length() > 0 }
        if (recorded == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent().putExtra(EXTRA_PATH, recorded.absolutePath))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        file = savedInstanceState?.getString(EXTRA_PATH)?.let(::File)
        if (file == null) {
            val target = File(File(cacheDir, "videos").apply { mkdirs() }, "record_${System.currentTimeMillis()}.mp4")
            file = target
            capture.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", target))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_PATH, file?.absolutePath)
    }

    companion object {
        const val REQUEST_CODE = 143
        private const val EXTRA_PATH = "path"

        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, VideoRecordActivity::class.java), REQUEST_CODE)
        }

        /** Hands the recorded file's path to [onPath] when this is the recorder's successful result. */
        fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, onPath: (String) -> Unit) {
            if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) return
            data?.getStringExtra(EXTRA_PATH)?.let(onPath)
        }
    }
}
