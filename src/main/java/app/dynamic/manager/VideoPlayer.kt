package app.dynamic.manager

import android.view.TextureView
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import zyx.unico.sdk.tools.Util

/**
 * The one player the feed lists share: it plays one post's video at a time, muted and looping,
 * into that row's video view (a TextureView), which shows only while it plays.
 */
object VideoPlayer {
    private var player: ExoPlayer? = null
    private var view: View? = null

    /** Plays [url] in [videoView], taking the player from any other row. */
    fun play(videoView: View, url: String) {
        val p = player ?: ExoPlayer.Builder(Util.appContext()).build().also {
            it.volume = 0f
            it.repeatMode = Player.REPEAT_MODE_ALL
            player = it
        }
        if (view !== videoView) {
            view?.visibility = View.GONE
            view = videoView
            (videoView as? TextureView)?.let { p.setVideoTextureView(it) }
        }
        videoView.visibility = View.VISIBLE
        p.setMediaItem(MediaItem.fromUri(url))
        p.prepare()
        p.playWhenReady = true
    }

    /** Stops showing the video, so the row's cover shows again. */
    fun pause() {
        player?.pause()
        view?.visibility = View.GONE
    }

    /** Lets the player go; the next [play] makes a new one. */
    fun release() {
        view?.visibility = View.GONE
        view = null
        player?.release()
        player = null
    }

    /** The cover shows again: the same as [pause]. */
    fun prepareCover() = pause()

    /** Starts the row's video over its cover: the same as [play]. */
    fun attachCover(videoView: View, url: String) = play(videoView, url)

    /** The same as [release]. */
    fun stop() = release()
}
