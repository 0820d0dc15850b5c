package app.ui

/** The paths of the video files the app recorded itself, in the order they were made. */
class RecordedVideoCache private constructor() {
    private val paths = LinkedHashSet<String>()

    companion object {
        private val instance = RecordedVideoCache()

        fun instance() = instance
    }

    fun put(path: String) {
        synchronized(paths) { paths.add(path) }
    }
}
