/*
 * A profile widget that shows a user's voice signature and plays it, caching the downloaded audio
 * under a voice folder beside the external cache directory. set() stores the UserInfo, stops any
 * playback and picks one of several layouts; a debounced tap then checks call and room state and
 * either opens VoiceSignatureActivity or toggles playback. playVoice() plays a cached file or
 * downloads it first, and startPlayback() drives an async MediaPlayer whose callbacks update the
 * icons. stopPlayVoice() is the one teardown path, called on tap, completion, error, lifecycle
 * pause, detach and each new set().
 */
package zyx.unico.sdk.main.personal.profile.userinfo.widgets

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.call.CallState
import app.config.VoiceDownloader
import app.databinding.VoiceFilePlayBinding
import app.room.RoomState
import com.bumptech.glide.Glide
import com.hiquan.R
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.personal.voicesign.VoiceSignatureActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import java.io.File

class VoiceFilePlayViewOld @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Resolved on first access; the folder is a sibling of the external cache dir, and a plain
     * file at that path is deleted so the directory can be created.
     */
    private val voiceFileDir by lazy {
        val cacheDir = context.externalCacheDir!!
        val fileDir = File(cacheDir.parent, "files/voice")
        if (!fileDir.exists() || !fileDir.isDirectory) {
            fileDir.delete()
            fileDir.mkdirs()
        }
        return@lazy fileDir
    }
    private val binding = VoiceFilePlayBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Non-null only between startPlayback() and stopPlayVoice(), so togglePlayback() and the
     * download callback use it as the "something is playing or preparing" flag.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var userInfo: UserInfo? = null

    init {
        debounceClick {
            if (CallState.isInCall()) {
                Util.showToast("您正在通话中...")
                return@debounceClick
            }

            if (RoomState.isInRoom()) {
                Util.showToast("您正在房间内...")
                return@debounceClick
            }

            // With no data set, userInfo?.id is null, so this compares null against the current
            // user's id.
            val isSelf = userInfo?.id == Util.currentUser().id
            if (isSelf) {
                val voiceSignature = userInfo?.voiceSignature

                if (voiceSignature.isNullOrEmpty()) {
                    VoiceSignatureActivity.start(it.context)
                    return@debounceClick
                }

                val voiceSignatureStatus = userInfo?.voiceSignatureStatus
                // Playback is blocked only when the status is exactly 1; a null status is treated
                // like any other value.
                if (voiceSignatureStatus == null || voiceSignatureStatus != 1) {
                    togglePlayback()
                }
            } else {
                val voiceSignature = userInfo?.voiceSignature
                if (voiceSignature.isNullOrEmpty()) {
                    return@debounceClick
                }

                val voiceSignatureStatus = userInfo?.voiceSignatureStatus
                if (voiceSignatureStatus == null || voiceSignatureStatus != 1) {
                    togglePlayback()
                }
            }
        }

        // If no lifecycle owner is found here, nothing is registered and only onDetachedFromWindow
        // stops playback.
        ViewUtils.requireLifecycleOwner(this)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // ON_PAUSE stops audio when the screen leaves the foreground; on ON_DESTROY the
                // observer removes itself.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ViewUtils.requireLifecycleOwner(this@VoiceFilePlayViewOld)?.lifecycle?.removeObserver(this)
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    stopPlayVoice()
                }
            }
        })
    }

    private fun startPlayback(path: String) {
        mediaPlayer = MediaPlayer().apply {
            // prepareAsync() returns at once, so playback and the "pause" icon and animated image
            // only begin once preparation finishes here.
            setOnPreparedListener {
                start()
                binding.playIcon.setImageResource(R.mipmap.voice_file_play_to_pause)
                Glide.with(binding.voiceImage)
                    .load("https://static.media-host.example/voice_file_playing.webp")
                    .placeholder(R.mipmap.voice_file_play_playing)
                    .into(binding.voiceImage)
            }
            // Returning true marks the error as handled, so the player does not also call the
            // completion listener.
            setOnErrorListener { _, what, extra ->
                stopPlayVoice()
                Util.showToast("播放失败, what:$what, extra:$extra")
                true
            }
            setOnCompletionListener {
                stopPlayVoice()
            }
            setDataSource(path)
            prepareAsync()
        }
    }

    /**
     * Takes the text after the first slash and drops any query, e.g. "a/b.mp3?time=5" gives
     * "b.mp3"; a URL with no slash falls back to its hashCode as a decimal string.
     */
    private fun getFileName(url: String): String {
        var name = url.indexOf("/").let {
            if (it < 0) return@let url.hashCode().toString()
            return@let url.substring(it + 1)
        }
        if (name.contains("?")) {
            name = name.split("?")[0]
        }
        Util.log("VoiceFilePlayView getFileName result $name by $url")
        return name
    }

    /**
     * Builds the cache file from the URL-derived name, but only keeps it if its canonical path
     * stays inside voiceFileDir.
     */
    private fun resolveVoiceFile(url: String): File {
        val file = File(voiceFileDir, getFileName(url))
        val basePath = voiceFileDir.canonicalFile.path + File.separator
        if (file.canonicalFile.path.startsWith(basePath)) {
            return file
        }
        // For example, a name containing "../" resolves outside the folder and is replaced by the
        // URL's hashCode.
        return File(voiceFileDir, url.hashCode().toString())
    }

    private fun togglePlayback() {
        // isPlaying is false while the player is still preparing, so a second tap during
        // preparation restarts playback instead of stopping it.
        if (mediaPlayer == null || mediaPlayer?.isPlaying == false) {
            playVoice()
        } else {
            stopPlayVoice()
        }
    }

    private fun playVoice() {
        // Clearing the old player first keeps mediaPlayer null, which the download callback below
        // requires before it may start playback.
        stopPlayVoice()

        Util.log("VoiceFilePlayView set playVoice ${userInfo?.voiceSignature}")
        userInfo?.voiceSignature?.let { url ->
            val audioFile = resolveVoiceFile(url)
            // A file that already exists is treated as a complete cached copy and played without
            // downloading.
            if (audioFile.exists()) {
                startPlayback(audioFile.absolutePath)
            } else {
                // The callback comes on OkHttp's thread and may arrive after the view is detached,
                // after a later tap already started playback, or after new data was set, so
                // playback only starts on the main thread, while still attached, when nothing plays
                // and for the voice still shown.
                VoiceDownloader.download(url, audioFile) { status, _, _ ->
                    Util.runOnMain {
                        if (isAttachedToWindow && mediaPlayer == null && url == userInfo?.voiceSignature) {
                            if (status == VoiceDownloader.DownloadStatus.DOWNLOAD_SUCCESS) {
                                startPlayback(audioFile.absolutePath)
                            } else if (status == VoiceDownloader.DownloadStatus.DOWNLOAD_FAILED) {
                                Util.showToast("播放失败, 下载语音文件失败")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Idempotent: with no player it only logs and leaves the icons as they are.
     */
    private fun stopPlayVoice() {
        Util.log("VoiceFilePlayView set stopPlayVoice")
        // The icons are reset before the player is stopped, reset and released, and the field is
        // cleared afterwards so no released player is reused.
        mediaPlayer?.apply {
            binding.playIcon.setImageResource(R.mipmap.voice_file_play_to_play)
            binding.voiceImage.setImageResource(R.mipmap.voice_file_play_playing)
            stop()
            reset()
            release()
        }
        mediaPlayer = null
    }

    /**
     * Stops audio when the view leaves the window; together with the isAttachedToWindow check,
     * this keeps a late download from starting playback.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopPlayVoice()
    }

    /**
     * Must be called before a tap does anything useful; each call stops current playback so audio
     * never belongs to the previous user.
     */
    fun set(data: UserInfo) {
        Util.log("VoiceFilePlayView set [${data.id == Util.currentUser().id}] $data")
        userInfo = data
        stopPlayVoice()

        // For the current user the view shows only when their gender is 2, and then takes one of
        // three layouts: record prompt, playable voice, or status view when the status is 1.
        if (data.id == Util.currentUser().id) {
            if (Util.currentUser().gender != 2) {
                visibility = GONE
                return
            }
            visibility = VISIBLE

            val voiceSignatureStatus = data.voiceSignatureStatus
            if (voiceSignatureStatus == null || voiceSignatureStatus != 1) {
                val voiceSignature = data.voiceSignature
                // No voice recorded yet: only the record prompt shows, and a tap opens
                // VoiceSignatureActivity.
                if (voiceSignature.isNullOrEmpty()) {
                    //录制
                    binding.playIcon.setImageResource(R.mipmap.voice_file_play_record)
                    binding.playBackground.setBackgroundResource(R.drawable.shape_ff86a4_30)
                    binding.voiceImage.visibility = View.GONE
                    binding.durationText.visibility = View.GONE
                    binding.statusView.visibility = View.GONE
                    binding.recordPrompt.visibility = View.VISIBLE

                } else {
                    binding.playIcon.setImageResource(R.mipmap.voice_file_play_to_play)
                    binding.playBackground.setBackgroundResource(R.drawable.shape_ff86a4_30)
                    binding.voiceImage.visibility = View.VISIBLE
                    binding.voiceImage.setImageResource(R.mipmap.voice_file_play_playing)
                    binding.durationText.visibility = View.VISIBLE
                    binding.statusView.visibility = View.GONE
                    binding.recordPrompt.visibility = View.GONE

                    // The duration is read from the text after "?time=", e.g. "x.mp3?time=12"
                    // gives "12''"; without that marker it shows "0''".
                    val duration = data.voiceSignature?.split("?time=")?.let {
                        if (it.size > 1) it[1].toInt() else 0
                    } ?: 0
                    binding.durationText.text = "$duration''"
                }
            } else {
                // Status 1 shows statusView with a dark background, and the tap handler skips
                // playback in this state.
                binding.playIcon.setImageResource(R.mipmap.voice_file_play_record)
                binding.playBackground.setBackgroundResource(R.drawable.shape_4d000000_8)
                binding.voiceImage.visibility = View.GONE
                binding.durationText.visibility = View.GONE
                binding.statusView.visibility = View.VISIBLE
                binding.recordPrompt.visibility = View.GONE
            }
        } else {
            val voiceSignatureStatus = data.voiceSignatureStatus

            // Another user's widget appears only with a non-empty voice and a status other than 1,
            // in the playable layout.
            if (voiceSignatureStatus == null || voiceSignatureStatus != 1) {
                val voiceSignature = data.voiceSignature
                if (!voiceSignature.isNullOrEmpty()) {
                    visibility = VISIBLE
                    //播放
                    binding.playIcon.setImageResource(R.mipmap.voice_file_play_to_play)
                    binding.playBackground.setBackgroundResource(R.drawable.shape_ff86a4_30)
                    binding.voiceImage.visibility = View.VISIBLE
                    binding.voiceImage.setImageResource(R.mipmap.voice_file_play_playing)
                    binding.durationText.visibility = View.VISIBLE
                    binding.statusView.visibility = View.GONE
                    binding.recordPrompt.visibility = View.GONE

                    val duration = data.voiceSignature?.split("?time=")?.let {
                        if (it.size > 1) it[1].toInt() else 0
                    } ?: 0
                    binding.durationText.text = "$duration''"
                    return
                }
            }
            // Reached when the status is 1 or the voice is empty, so the widget hides for other
            // users.
            visibility = GONE
        }
    }

}
