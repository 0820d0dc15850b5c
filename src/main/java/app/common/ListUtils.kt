package app.common

object ListUtils {
    /** A new list with [transform] applied to each item, in order. */
    fun <T, R> List<T>.mapItems(transform: (T) -> R): List<R> = map(transform)
}
