package app.compress

import java.io.File

/** Deletes the compressed copies made for an upload once it is done. */
object CompressedFileCleaner {
    fun clean(paths: List<String>) {
        paths.forEach { File(it).delete() }
    }
}
