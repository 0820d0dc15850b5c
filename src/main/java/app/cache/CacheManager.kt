package app.cache

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's caches on the device: the internal and external cache directories. */
object CacheManager {
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Deletes everything in the cache directories, keeping the directories. */
    fun clear(context: Context) {
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** The size of the caches as shown to the member, e.g. "0B", "12.5KB", "3.2MB". */
    fun cacheSize(context: Context): String {
        val bytes = dirs(context).sumOf { size(it) }.toDouble()
        val units = listOf("B", "KB", "MB", "GB")
        var value = bytes
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "${bytes.toLong()}B" else String.format(Locale.US, "%.1f%s", value, units[unit])
    }

    private fun size(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()
}
