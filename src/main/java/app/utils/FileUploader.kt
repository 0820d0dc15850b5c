package app.utils

import app.user.TokenManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.id.TrackerSettings
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.tools.Util
import java.io.File

/**
 * Uploads local files to the file storage of the API server (the chosen environment's), in one
 * multipart request; the result comes back on the main thread.
 */
object FileUploader {
    enum class Status { SUCCESS, FAILED }

    private val client = OkHttpClient()
    private val calls = HashMap<Int, Call>()
    private var lastId = 0

    /**
     * Uploads [paths]; [callback] gets SUCCESS with the files' URLs in the same order, or FAILED,
     * with the bytes sent and the bytes in all. Returns the id that [cancel] takes.
     */
    fun upload(vararg paths: String, callback: (Status, Long, Long, List<String>) -> Unit): Int {
        val files = paths.map(::File)
        val total = files.sumOf { it.length() }
        val id = synchronized(calls) { ++lastId }
        val base = TrackerSettings.baseUrl()
        if (base == null || files.isEmpty() || files.any { !it.isFile }) {
            Util.runOnMain { callback(Status.FAILED, 0, total, emptyList()) }
            return id
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        files.forEach { body.addFormDataPart("file", it.name, it.asRequestBody("application/octet-stream".toMediaType())) }
        val request = Request.Builder().url(base.trimEnd('/') + "/upload/file")
            .header("token", TokenManager.getToken()).post(body.build()).build()
        val call = client.newCall(request)
        synchronized(calls) { calls[id] = call }
        Thread {
            val urls = try {
                call.execute().use { response ->
                    val type = TypeToken.getParameterized(BaseResponseBean::class.java,
                        TypeToken.getParameterized(List::class.java, String::class.java).type).type
                    val answer: BaseResponseBean<List<String>>? = Gson().fromJson(response.body!!.string(), type)
                    answer?.data?.takeIf { answer.code == 0 && it.size == files.size }
                }
            } catch (e: Exception) {
                null
            }
            val current = synchronized(calls) { calls.remove(id) }
            if (current != null && !call.isCanceled()) Util.runOnMain {
                if (urls != null) callback(Status.SUCCESS, total, total, urls) else callback(Status.FAILED, 0, total, emptyList())
            }
        }.start()
        return id
    }

    /** Stops the upload [id]; its callback is not called. */
    fun cancel(id: Int) {
        synchronized(calls) { calls.remove(id) }?.cancel()
    }
}
