package app.video

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that can load a video without playing it (while it is locked) and play it once unlocked. */
class LockableVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    private var player: MediaPlayer? = null
    private var muted = false

    init {
        setOnPreparedListener {
            player = it
            it.isLooping = true
            applyVolume()
        }
    }

    fun setMute(mute: Boolean) {
        muted = mute
        applyVolume()
    }

    /** Loads [url] and shows it paused. */
    fun prepare(url: String) {
        setVideoPath(url)
    }

    /** Loads and plays [url]. */
    fun play(url: String) {
        setVideoPath(url)
        start()
    }

    /** Plays the video [prepare] loaded. */
    fun unlock() {
        start()
    }

    private fun applyVolume() {
        val volume = if (muted) 0f else 1f
        try {
            player?.setVolume(volume, volume)
        } catch (e: IllegalStateException) {
            // The player was released with the view; there is nothing to turn down.
        }
    }
}
