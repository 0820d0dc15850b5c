package app.album

import zyx.unico.sdk.bean.VideoChild

/** A named group of local videos in the video picker. */
class VideoAlbum {
    var name: String = ""
    val videos: MutableList<VideoChild> = ArrayList()
}
