package zyx.unico.sdk.main.personal.others

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.utils.FileUploader
import com.hiquan.R
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import java.io.File
import java.util.concurrent.Executors

/** Takes a photo with the camera or picks one from the album, crops it if asked, and uploads it. */
object AlbumUtils {
    private const val REQUEST_ALBUM = 1
    private const val REQUEST_CAMERA = 2
    private val worker = Executors.newSingleThreadExecutor()

    interface UploadCallback {
        /** The photo is ready on the device and its upload has begun. */
        fun onFileReady(file: File)

        fun onUploaded(url: String)

        fun onUploadFailed() {}
    }

    /** Offers camera or album; [onChoice] gets the id of the chosen button and the request code for [pick]. */
    fun open(activity: Activity, onChoice: (viewId: Int, requestCode: Int) -> Unit) {
        val dialog = Dialog(activity, R.style.Theme_Light_NoTitle_Dialog)
        dialog.setContentView(R.layout.dialog_album_choice)
        dialog.findViewById<View>(R.id.btn_camera).debounceClick {
            dialog.dismiss()
            onChoice(it.id, REQUEST_CAMERA)
        }
        dialog.findViewById<View>(R.id.btn_album).debounceClick {
            dialog.dismiss()
            onChoice(it.id, REQUEST_ALBUM)
        }
        dialog.findViewById<View>(R.id.btn_cancel).debounceClick { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Purpose 2 takes a photo with the camera, any other picks one from the album. With [crop] the
     * photo is cut to the [width]:[height] shape from its middle and made no larger than that.
     */
    fun pick(
        purpose: Int, activity: Activity, crop: Boolean, width: Int = 0, height: Int = 0,
        requestCode: Int = 0, callback: UploadCallback
    ) {
        val photo = File(activity.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        val intent = if (purpose == 2) {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photo)
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            Intent(Intent.ACTION_PICK).setType("image/*")
        }
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry
            .register("album_$requestCode", ActivityResultContracts.StartActivityForResult()) { result ->
                launcher?.unregister()
                val source = if (purpose == 2) Uri.fromFile(photo) else result.data?.data
                if (result.resultCode != Activity.RESULT_OK || source == null) return@register
                worker.execute {
                    val file = try {
                        prepare(activity.applicationContext, source, crop, width, height)
                    } catch (e: Exception) {
                        null
                    }
                    Util.runOnMain { upload(file, callback) }
                }
            }
        launcher.launch(intent)
    }

    private fun upload(file: File?, callback: UploadCallback) {
        if (file == null) {
            Util.showToast("图片读取失败")
            callback.onUploadFailed()
            return
        }
        callback.onFileReady(file)
        FileUploader.upload(file.path) { status, _, _, urls ->
            if (status == FileUploader.Status.SUCCESS) callback.onUploaded(urls[0]) else callback.onUploadFailed()
        }
    }

    /** The photo as a JPEG file in the cache, cropped when asked. */
    private fun prepare(context: Context, source: Uri, crop: Boolean, width: Int, height: Int): File {
        var bitmap = context.contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }!!
        if (crop && width > 0 && height > 0) {
            val w = minOf(bitmap.width, bitmap.height * width / height)
            val h = w * height / width
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
            if (w > width) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        val file = File(context.cacheDir, "upload_${System.nanoTime()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
