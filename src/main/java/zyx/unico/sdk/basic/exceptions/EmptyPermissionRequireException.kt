package zyx.unico.sdk.basic.exceptions

/** A permission request that names no permission. */
class EmptyPermissionRequireException private constructor(message: String) : IllegalArgumentException(message) {
    companion object {
        fun create(): Throwable = EmptyPermissionRequireException("A permission request was started without permissions")
    }
}
