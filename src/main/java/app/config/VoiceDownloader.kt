/*
 * download checks the URL, reports DOWNLOADING on the caller's thread, then queues the call on the
 * shared client. save streams a successful body into a ".part" file, reports the running byte
 * count after each chunk, and renames that file onto the target. Each failure path shown reports
 * DOWNLOAD_FAILED with 0 bytes and a total of -1.
 */
package app.config

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Downloads voice files. The callback comes on OkHttp's thread: (status, bytes so far, total bytes or -1). */
object VoiceDownloader {
    enum class DownloadStatus { DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAILED }

    private val client = OkHttpClient()

    fun download(url: String, file: File, callback: (DownloadStatus, Long, Long) -> Unit) {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL or a scheme
        // other than http or https. That case is reported as a failure before anything is queued.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            callback(DownloadStatus.DOWNLOAD_FAILED, 0, -1)
            return
        }
        callback(DownloadStatus.DOWNLOADING, 0, -1)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(DownloadStatus.DOWNLOAD_FAILED, 0, -1)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body stream, however save ends.
                response.use { save(it, file, callback) }
            }
        })
    }

    private fun save(response: Response, file: File, callback: (DownloadStatus, Long, Long) -> Unit) {
        val body = response.body
        if (!response.isSuccessful || body == null) return callback(DownloadStatus.DOWNLOAD_FAILED, 0, -1)
        // written beside the file, then moved in, so a broken download never looks complete
        val part = File(file.path + ".part")
        try {
            file.parentFile?.mkdirs()
            var read = 0L
            part.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    read += n
                    // contentLength is -1 when the server sends no length, so a listener must
                    // handle an unknown total.
                    callback(DownloadStatus.DOWNLOADING, read, body.contentLength())
                }
            }
            if (!part.renameTo(file)) throw IOException("cannot move $part")
            callback(DownloadStatus.DOWNLOAD_SUCCESS, read, body.contentLength())
        } catch (e: IOException) {
            // The partial file is removed so that a retry starts clean; this code never touches
            // the target in this case.
            part.delete()
            callback(DownloadStatus.DOWNLOAD_FAILED, 0, -1)
        }
    }
}
