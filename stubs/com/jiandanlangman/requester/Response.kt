// Stand-in for the com.jiandanlangman.requester response (see Requester.kt).
package com.jiandanlangman.requester

/** [parsedData] is there when [requestErrorCode] is NO_ERROR or CUSTOM_ERROR; [error] tells why when it is not. */
class Response<T>(val requestErrorCode: ErrorCode, private val data: T?, val error: Throwable?) {
    @Suppress("UNCHECKED_CAST")
    val parsedData: T
        get() = data as T
}
