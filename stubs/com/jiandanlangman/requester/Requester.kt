// Stand-in for the com.jiandanlangman.requester HTTP client, which no registry serves: the members
// the app calls, handing the work on to OkHttp and Gson. Requests go to the base URL the app sets,
// the answer is parsed into the type asked for and delivered on the main thread.
package com.jiandanlangman.requester

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request as HttpRequest
import java.io.IOException
import java.lang.reflect.Type

object Requester {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val calls = HashMap<Any, MutableList<Call>>()
    private var baseUrl: () -> String? = { null }
    private var headers: () -> Map<String, String> = { emptyMap() }

    /** Where relative paths are resolved, asked anew for each request. */
    fun setBaseUrlProvider(provider: () -> String?) {
        baseUrl = provider
    }

    /** Headers sent with every request, asked anew for each request. */
    fun setHeaderProvider(provider: () -> Map<String, String>) {
        headers = provider
    }

    fun post(path: String, tag: Any) = Request(path, tag, true)

    fun get(path: String, tag: Any) = Request(path, tag, false)

    /** Cancels every request started with [tag]; their listeners are not called. */
    fun cancelAll(tag: Any) {
        synchronized(calls) { calls.remove(tag) }?.forEach { it.cancel() }
    }

    class Request internal constructor(private val path: String, private val tag: Any, private val post: Boolean) {
        private val params = LinkedHashMap<String, String>()

        fun addParam(name: String, value: Any?): Request {
            if (value != null) params[name] = value.toString()
            return this
        }

        fun <T> start(type: Class<T>, listener: (Response<T>) -> Unit) = start(type as Type, listener)

        fun <T> start(type: Type, listener: (Response<T>) -> Unit) {
            val url = baseUrl()?.toHttpUrlOrNull()?.resolve(path.trimStart('/'))?.newBuilder()
            if (url == null) {
                deliver(listener, Response(ErrorCode.NETWORK_ERROR, null, IOException("No server address for $path")))
                return
            }
            val builder = HttpRequest.Builder()
            headers().forEach { (name, value) -> builder.header(name, value) }
            if (post) {
                builder.url(url.build()).post(FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build())
            } else {
                params.forEach { (k, v) -> url.addQueryParameter(k, v) }
                builder.url(url.build())
            }
            val call = client.newCall(builder.build())
            synchronized(calls) { calls.getOrPut(tag) { ArrayList() }.add(call) }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = finish(call, Response(ErrorCode.NETWORK_ERROR, null, e))

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    val result: Response<T> = response.use {
                        try {
                            val parsed = gson.fromJson<T>(it.body!!.string(), type)
                            when {
                                parsed == null -> Response<T>(ErrorCode.PARSE_ERROR, null, IOException("Empty answer"))
                                it.isSuccessful -> Response<T>(ErrorCode.NO_ERROR, parsed, null)
                                else -> Response<T>(ErrorCode.CUSTOM_ERROR, parsed, null)
                            }
                        } catch (e: RuntimeException) {
                            Response<T>(ErrorCode.PARSE_ERROR, null, e)
                        } catch (e: IOException) {
                            Response<T>(ErrorCode.NETWORK_ERROR, null, e)
                        }
                    }
                    finish(call, result)
                }

                private fun finish(call: Call, result: Response<T>) {
                    synchronized(calls) { calls[tag]?.remove(call) }
                    if (!call.isCanceled()) deliver(listener, result)
                }
            })
        }

        private fun <T> deliver(listener: (Response<T>) -> Unit, response: Response<T>) {
            mainHandler.post { listener(response) }
        }
    }
}
