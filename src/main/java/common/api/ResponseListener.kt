package common.api

import com.jiandanlangman.requester.Response

/** Receives a request's response; requests started with [getCancelToken] are cancelled together. */
interface ResponseListener<R> : (Response<R>) -> Unit {
    fun getCancelToken(): Any
}
