package zyx.unico.sdk.main.personal.others

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.api.uploadImage
import com.hiquan.R
import java.io.ByteArrayOutputStream
import java.io.File

/** Picks a picture from the camera or the album, and uploads it. */
object AlbumUtils {
    /** What a pick gives: the local file, then its uploaded URL (or a failed upload). */
    interface UploadCallback {
        fun onFileReady(file: File) {}
        fun onUploaded(url: String)
        fun onUploadFailed() {}
    }

    /** Asks "camera or album"; [onChosen] gets R.id.btn_camera or R.id.btn_album and a request code. */
    fun open(activity: Activity, onChosen: (viewId: Int, requestCode: Int) -> Unit) {
        AlertDialog.Builder(activity).setItems(arrayOf("拍照", "从相册选择")) { _, which ->
            if (which == 0) onChosen(R.id.btn_camera, 1) else onChosen(R.id.btn_album, 2)
        }.show()
    }

    /**
     * Takes a photo ([purpose] 2) or picks one from the album (else), scales it to fit [width] x [height]
     * (when given; [crop] cuts the centre to that shape), and uploads it as JPEG.
     */
    fun pick(purpose: Int, activity: Activity, crop: Boolean, width: Int = 0, height: Int = 0, requestCode: Int = 0, callback: UploadCallback) {
        val registry = (activity as ComponentActivity).activityResultRegistry
        val key = "albumUtils$requestCode${System.nanoTime()}"
        if (purpose == 2) {
            var launcher: androidx.activity.result.ActivityResultLauncher<Void?>? = null
            launcher = registry.register(key, ActivityResultContracts.TakePicturePreview()) { bitmap ->
                launcher?.unregister()
                bitmap?.let { upload(activity, it, crop, width, height, callback) }
            }
            launcher.launch(null)
        } else {
            var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
            launcher = registry.register(key, ActivityResultContracts.GetContent()) { uri: Uri? ->
                launcher?.unregister()
                val bitmap = uri?.let { activity.contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
                bitmap?.let { upload(activity, it, crop, width, height, callback) }
            }
            launcher.launch("image/*")
        }
    }

    private fun upload(activity: Activity, picked: Bitmap, crop: Boolean, width: Int, height: Int, callback: UploadCallback) {
        var bitmap = picked
        if (crop && width > 0 && height > 0) {
            val side = minOf(bitmap.width, bitmap.height * width / height)
            val h = side * height / width
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - h) / 2, side, h)
        }
        if (width > 0 && height > 0 && (bitmap.width > width || bitmap.height > height)) {
            val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        }
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val file = File(activity.cacheDir, "pick_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
        callback.onFileReady(file)
        AccountManager.getInstance(activity).uploadImage(Base64.encodeToString(bytes, Base64.NO_WRAP), object : ApiCallback<String>() {
            override fun onSuccess(data: String) = callback.onUploaded(data)

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                callback.onUploadFailed()
            }
        })
    }
}
