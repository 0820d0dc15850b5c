package zyx.unico.sdk.basic

/** The server's answer envelope: [code] 0 is success, else [message] tells why. */
open class BaseResponseBean<T>(val code: Int = 0, val message: String? = null, val data: T? = null)
