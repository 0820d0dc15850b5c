/*
 * Bottom dialog that records a voice clip of up to 60 seconds, lets the user play it back or redo
 * it, and on submit hands the file and its length in seconds to AddChatupActivity. One button
 * changes its action with the recording, audioPath and player fields: start recording, then stop
 * and save, then play or stop playback. VoiceRecorder's callback sets the result, while a
 * CountDownTimer only updates the progress bar and the elapsed-time text. stopAll runs on submit
 * and on dismiss, so the recorder, the timer and the player are released however the dialog
 * closes.
 */
package app.jallalix

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.VoiceRecorder
import com.hiquan.R
import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.ids.ResourceUtil
import app.track.ClickTracker
import app.databinding.RecordJallalixBinding
import zyx.unico.sdk.bean.AuxiliaryBean
import zyx.unico.sdk.main.chatup.AddChatupActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RecordJallalixDialog(context: Context) : BaseDialog(context, 0) {

    private val binding = RecordJallalixBinding.inflate(LayoutInflater.from(context))
    private var timer: CountDownTimer? = null
    /**
     * Set true by startRecording and set false again when the recorder callback answers.
     */
    private var recording = false
    /**
     * Non-null only after a successful recording of at least 5 seconds. Failures and resetUi set
     * it back to null.
     */
    private var audioPath: String? = null
    /**
     * Whole seconds truncated from the callback's milliseconds.
     */
    private var recordedSeconds = 0L
    /**
     * Non-null from startPlayback until stopPlayback releases it, including while prepareAsync is
     * still pending.
     */
    private var player: MediaPlayer? = null
    private val dateFormat by lazy {
        // Elapsed time, not a time of day: formatted in UTC so the zone's offset adds no minutes.
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    init {
        setupWindow()
        setContentView(binding.root)
        setCancelable(true)
        binding.recordStatusButton.debounceClick { onRecordClick() }
        binding.reRecordButton.debounceClick {
            CommonDialog.Builder(it.context)
                .setMessage(ResourceUtil.getString(R.string.jallalix_record_hint))
                .setPositiveButton(ResourceUtil.getString(R.string.interrupt)) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                    // Discards the current clip and returns the dialog to its first, microphone
                    // state.
                    resetUi()
                }
                .setNegativeButton(ResourceUtil.getString(R.string.cancel)) { dialog, which ->
                    ClickTracker.trackDialogClick(dialog, which)
                }
                .create()
                .show()
        }
        binding.subButton.debounceClick {
            // Recording is stopped with save false here. A clip still being recorded is therefore
            // never submitted, because audioPath stays null until the callback runs.
            stopAll()
            // With no clip the dialog still closes, but nothing is added.
            audioPath?.let { path ->
                val aux = AuxiliaryBean(path, recordedSeconds.toString())
                // The length is passed as text, e.g. a 12-second clip gives "12".
                AddChatupActivity.instance().addAuxiliary(aux)
            }
            dismiss()
        }
    }

    /** Back or a tap outside closes the dialog too, so the recorder, the timer and the player stop with it. */
    override fun dismiss() {
        stopAll()
        super.dismiss()
    }

    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            attributes = layoutParams
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BaseDialog_AnimationStyle)
            setDimAmount(0.5f)
        }
    }

    private fun startRecording() {
        // Any earlier recorder and timer are stopped without saving before the new recording
        // begins.
        stopCountdown(false)
        recording = true
        // The limit is 60_000 ms. A null path in the callback means the recording failed.
        VoiceRecorder.record(60_000) { path, time ->
            recording = false
            audioPath = path
            if (path == null) {
                binding.recordIcon.setImageResource(R.mipmap.icon_mic)
                Util.showToast("录制失败~")
            } else {
                // Example: 12_800 ms gives 12 and is kept, while 4_999 ms gives 4 and is dropped
                // below.
                recordedSeconds = time / 1000
                // recordings shorter than 5 seconds are discarded
                if (recordedSeconds < 5) {
                    Util.showToast(R.string.voice_jallalix_length_hint)
                    resetUi()
                } else {
                    binding.recordIcon.setImageResource(R.mipmap.icon_play)
                    binding.reRecordButton.visibility = View.VISIBLE
                    binding.subButton.visibility = View.VISIBLE
                }
            }
        }
        // A recorder that could not start has already answered with a failure: no countdown then.
        if (!recording) return
        binding.recordIcon.setImageResource(R.mipmap.icon_pause)
        // Same 60 seconds as the record limit; it only drives the display and never stops the
        // recording itself.
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // elapsed seconds, with the remaining time rounded to whole seconds
                val elapsedSeconds = 60 - (millisUntilFinished / 1000f + 0.5f).toLong()
                Log.d("AddChatupActivity", "millisUntilFinished:$millisUntilFinished, elapsedSeconds:$elapsedSeconds")
                // Progress is a fraction from 0 to 1; 3 elapsed seconds gives 0.05.
                binding.progressBar.progress = elapsedSeconds.toFloat() / 60.0f
                // Example: 3 elapsed seconds becomes Date(3000), shown as "00:03".
                binding.hintText.text = dateFormat.format(Date(elapsedSeconds * 1000))
            }
            override fun onFinish() {
            }
        }.apply { start() }
    }

    private fun stopAll() {
        stopCountdown(false)
        stopPlayback()
    }

    private fun stopCountdown(save: Boolean = true) {
        // The recorder is stopped on every call, not only the timer. The save flag is passed
        // straight to VoiceRecorder.stop, and only onRecordClick passes true.
        VoiceRecorder.stop(save)
        timer?.apply {
            cancel()
        }
        timer = null
    }

    private fun startPlayer(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
    }

    private fun startPlayback() {
        audioPath?.let { filePath ->
            binding.recordIcon.setImageResource(R.mipmap.icon_pause)
            // The player is prepared asynchronously, and startPlayer begins playback once it is
            // ready.
            MediaPlayer().let { mediaPlayer ->
                mediaPlayer.setDataSource(filePath)
                mediaPlayer.setOnErrorListener { mp, what, extra -> handlePlayerError(mp, what, extra) }
                mediaPlayer.setOnCompletionListener(::onPlaybackCompleted)
                mediaPlayer.setOnPreparedListener(::startPlayer)
                mediaPlayer.prepareAsync()
                // Assigned before preparation ends, so a tap during preparation finds a non-null
                // player that is not playing, and onRecordClick does nothing.
                player = mediaPlayer
            }
        }
    }

    private fun handlePlayerError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        stopPlayback()
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }

    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        stopPlayback()
    }

    private fun stopPlayback() {
        player?.let { mediaPlayer ->
            binding.recordIcon.setImageResource(R.mipmap.icon_play)
            // The player is stopped, reset and then released, and the field is cleared right
            // after, so it is never used again.
            mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.release()
        }
        player = null
    }

    private fun resetUi() {
        stopCountdown(false)
        stopPlayback()
        audioPath = null
        recordedSeconds = 0L
        binding.reRecordButton.visibility = View.GONE
        binding.subButton.visibility = View.GONE
        binding.progressBar.progress = 0f
        binding.recordIcon.setImageResource(R.mipmap.icon_mic)
        binding.hintText.setText(R.string.record_jallalix_hint)
    }

    private fun onRecordClick() {
        if (!recording) {
            // With a clip ready the button toggles playback; without one it starts a new
            // recording.
            if (audioPath != null) {
                if (player == null) {
                    startPlayback()
                } else if (player?.isPlaying == true) {
                    stopPlayback()
                }
            } else {
                startRecording()
            }
        } else {
            // Saves the file; the result arrives through the record callback.
            stopCountdown(true)
        }
    }
}
