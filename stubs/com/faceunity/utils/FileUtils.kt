// Stand-in for the FaceUnity demo helper com.faceunity.utils.FileUtils, which no registry serves:
// the two members the app calls, saving a frame as a temporary JPEG file.
package com.faceunity.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileUtils {
    /** The folder for temporary pictures. */
    fun getSavePathFile(context: Context): File = File(context.cacheDir, "faceunity").apply { mkdirs() }

    /** Saves [bitmap] (nothing when null) as a JPEG in [dir]; returns the file's path. */
    fun saveTempBitmap(bitmap: Bitmap?, dir: File): String {
        val file = File(dir, "temp_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
