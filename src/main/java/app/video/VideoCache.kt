package app.video

import app.utils.VideoUtils
import zyx.unico.sdk.bean.LocalVideoBean

/** The facts (size, length) of local videos the member picked or recorded, read once when they come in. */
class VideoCache private constructor() {
    private val infos = HashMap<String, LocalVideoBean>()

    companion object {
        private val instance = VideoCache()

        fun instance() = instance
    }

    /** Reads and keeps the facts of the video at [path]. */
    fun put(path: String) {
        val info = VideoUtils.getVideoInfo(path)
        synchronized(infos) { infos[path] = info }
    }
}
