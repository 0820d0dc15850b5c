package zyx.unico.sdk.basic.api

/** A call the server answered with a non-zero [code]. */
class ServerException(val code: Int, override val message: String?) : Exception(message)
