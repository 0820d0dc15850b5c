/*
 * Lets the user record a voice signature of up to 60 seconds, play it back, re-record it and
 * upload it, while showing text templates fetched from the account API. A single status button
 * calls togglePlayback. Using recordPath and isRecording as shared state, it either starts
 * recording when no file exists, stops an ongoing recording, or starts and stops playback of the
 * finished file. A finished recording of at least five seconds reveals the re-record and finish
 * buttons. Finishing uploads the file through FileUploader, submits the returned URL and the
 * duration in seconds to AccountManager, and closes the screen on success.
 */
package zyx.unico.sdk.main.personal.voicesign

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import com.hiquan.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import app.utils.FileUploader
import app.config.VoiceRecorder
import app.config.ViewFadeHelper
import app.base.BaseActivity
import app.dialog.CommonDialog
import app.loading.LoadingDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.track.ClickTracker
import app.databinding.VoiceSignBinding
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class VoiceSignatureActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Does nothing when the context is null, so callers may pass a nullable context directly.
         */
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(Intent(context, VoiceSignatureActivity::class.java))
        }
    }

    private val binding by lazy { VoiceSignBinding.inflate(LayoutInflater.from(this)) }
    /**
     * UTC keeps the formatter from shifting an elapsed-time value by the device offset, so
     * Date(3000) prints as 00:03.
     */
    private val timeFormat by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }

    private var isRecording = false
    private var recordPath: String? = null
    private var recordDuration = 0
    private var player: MediaPlayer? = null
    private var timer: CountDownTimer? = null
    /**
     * Guards release so the teardown runs once, even though both onPause (when finishing) and
     * onDestroy call it.
     */
    private var released = false
    private var templates = emptyList<String>()
    private var templateIndex = 0
    /**
     * -1 means no upload is running; it is reset on success, on failure and on user cancellation,
     * and the cancel dialog checks it before acting.
     */
    private var uploadTaskId = -1
    private val uploadDialog by lazy {
        LoadingDialog.LoadingDialogBuilder(this).setCancelable(false).build()
    }
    private val cancelDialog by lazy {
        // Shown when the upload dialog is dismissed while its dismiss listener is set; cancelling
        // aborts the running upload, while waiting reopens the upload dialog only if the task is
        // still active.
        CommonDialog.Builder(this).setMessage("正在上传中，你要取消上传吗？")
            .setNegativeButton("取消上传") { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                if (uploadTaskId != -1) {
                    FileUploader.cancel(uploadTaskId)
                    uploadTaskId = -1
                }
            }
            .setPositiveButton("再等等吧") { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                if (uploadTaskId != -1) {
                    uploadDialog.show()
                }
            }
            .setCancelable(false).create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.binding.titleRoot.setBackgroundColor(Util.getColor(R.color.transparent))
        initView()
        loadTemplates()
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here when finishing stops the recorder and player as soon as the screen
        // leaves, instead of waiting for onDestroy.
        if (isFinishing) release()
    }

    private fun release() {
        if (released) return
        released = true
        // Passes false, unlike the user-initiated stop in togglePlayback, which uses the default
        // true.
        stopRecording(false)
        stopPlayback()
        ViewFadeHelper.fadeOut(binding.conVoiceSignReRecord, binding.conVoiceSignFinishRecord, binding.recordStatusButton)
    }

    private fun loadTemplates() {
        AccountManager.getInstance(this).fetchTemplates(object : ApiCallback<List<String>>() {
            override fun onSuccess(t: List<String>) {
                // An empty list leaves the templates and text unchanged; templateIndex is still 0
                // here because nextTemplate does nothing until templates is non-empty.
                if (t.isNotEmpty()) {
                    templates = t
                    binding.txtVoiceSignTemplate.text = templates[templateIndex]
                }
            }
        })
    }

    /**
     * Discards the current take: it stops the recorder and player, clears recordPath so the next
     * status-button press starts a new recording, and restores the idle icon, hint and empty
     * progress.
     */
    private fun resetRecordingUi() {
        stopRecording(false)
        stopPlayback()
        recordPath = null
        updateSaveButton()
        binding.conVoiceSignReRecord.visibility = View.GONE
        binding.conVoiceSignFinishRecord.visibility = View.GONE
        binding.recordProgress.progress = 0f
        binding.recordIcon.setImageResource(R.mipmap.icon_mic)
        binding.recordHint.setText(R.string.record_jallalix_hint)
    }

    private fun initView() {
        with(ViewUtils) {
            binding.recordStatusButton.debounceClick {
                // The button acts only once RECORD_AUDIO is granted, even for playback; a denied
                // request does nothing.
                PermissionUtil.request(lifecycle, arrayOf("android.permission.RECORD_AUDIO")) {
                    if (it) togglePlayback()
                }
            }
            binding.conVoiceSignReRecord.debounceClick { resetRecordingUi() }
            binding.conVoiceSignFinishRecord.debounceClick { uploadRecording() }
            binding.txtVoiceSignTemplateChange.debounceClick { nextTemplate() }
        }

        ViewFadeHelper.fadeIn(binding.conVoiceSignReRecord, binding.conVoiceSignFinishRecord, binding.recordStatusButton)
    }

    private fun nextTemplate() {
        if (templates.isEmpty()) return
        // Wraps to the first template after the last; with three templates, index 2 goes to 0.
        if (templateIndex == templates.size - 1) templateIndex = 0
        else templateIndex += 1
        binding.txtVoiceSignTemplate.text = templates[templateIndex]
    }

    /**
     * 停止录制
     */
    private fun stopRecording(keep: Boolean = true) {
        VoiceRecorder.stop(keep)
        timer?.cancel()
        timer = null
    }

    /**
     * 停止播放
     */
    private fun stopPlayback() {
        // The icon returns to the play state only when a player existed; player is cleared in
        // every case so togglePlayback sees no active playback.
        if (player != null) {
            binding.recordIcon.setImageResource(R.mipmap.icon_play)
            player?.stop()
            player?.reset()
            player?.release()
        }
        player = null
    }

    /**
     * 开启录制
     */
    private fun startRecording() {
        recordDuration = 0
        stopRecording(false)   // 防止已经在录制了
        // Set before recording starts so that a status-button press during recording stops it; the
        // recorder callback clears it again.
        isRecording = true
        // 开启录制
        VoiceRecorder.record(60 * 1000L) { path, duration ->
            isRecording = false
            // Duration arrives in milliseconds and is truncated to whole seconds, so 12,800 ms is
            // stored as 12.
            recordDuration = (duration / 1000).toInt()
            recordPath = path
            if (path == null) {
                // 完全没录制
                binding.recordIcon.setImageResource(R.mipmap.icon_mic)
                Util.showToast("录制失败~")
            } else if (duration / 1000 < 5L) {
                // Takes shorter than five whole seconds are discarded: 4,900 ms gives 4, which is
                // below 5, so the UI is reset and recordPath is cleared again.
                Util.showToast(R.string.voice_signature_length_hint)
                resetRecordingUi()
            } else {
                // 录制结束，展示播放状态
                binding.recordIcon.setImageResource(R.mipmap.icon_play)
                binding.conVoiceSignReRecord.visibility = View.VISIBLE
                binding.conVoiceSignFinishRecord.visibility = View.VISIBLE
                updateSaveButton()
            }
        }
        // 录制中...
        binding.recordIcon.setImageResource(R.mipmap.icon_pause)
        // This timer only drives the progress ring and the mm:ss hint for the same 60-second limit
        // given to the recorder; it does not end the recording, and stopRecording cancels it.
        timer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds elapsed, rounded to the nearest second. With
                // 57,400 ms left, 57.4 + 0.5 truncates to 57, so 3 seconds have passed and
                // progress is 3/60.
                val elapsedSeconds = 60L - (millisUntilFinished / 1000f + 0.5f).toLong()
                binding.recordProgress.progress = elapsedSeconds / 60f
                binding.recordHint.text = timeFormat.format(Date(elapsedSeconds * 1000))
            }

            override fun onFinish() = Unit
        }
        timer?.start()
    }

    /**
     * 开始播放语音
     */
    private fun startPlayback() {
        // Without a recorded file there is nothing to play.
        val path = recordPath ?: return
        binding.recordIcon.setImageResource(R.mipmap.icon_pause)
        player = MediaPlayer().apply {
            setDataSource(path)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; both paths release the player.
            setOnErrorListener { _, _, _ ->
                stopPlayback()
                true
            }
            setOnCompletionListener {
                stopPlayback()
            }
            setOnPreparedListener {
                // Preparation is asynchronous, so the activity may have closed by the time it
                // completes; in that case starting is skipped.
                if (!isDestroyed && !isFinishing) it.start()
            }
            prepareAsync()
        }
    }

    /**
     * 切换播放或者录制
     */
    private fun togglePlayback() {
        // isRecording is checked first so that a press during recording always stops it rather
        // than playing an older file.
        if (isRecording) {
            // 正在录制，需要停止录制
            stopRecording()
        } else {
            // 未在录制中
            if (recordPath != null) {
                // 播放录音；正在播放时停止
                if (player != null) stopPlayback() else startPlayback()
            } else {
                // 开启录制
                startRecording()
            }
        }
    }

    private fun updateSaveButton() {
        // The finish button is enabled only while a recorded file exists.
        binding.conVoiceSignFinishRecord.isEnabled = recordPath != null
    }

    /**
     * 提交录制的语音文件
     */
    private fun uploadRecording() {
        val path = recordPath ?: return
        uploadDialog.show()
        // Any dismissal of the upload dialog while this listener is set opens the cancel prompt;
        // dismissUploadDialog clears it first so that closing the dialog from code does not.
        uploadDialog.setOnDismissListener { cancelDialog.show() }
        // Only SUCCESS and FAILED are handled, and other statuses leave the dialog open; on
        // success, the first remote URL is submitted on the main thread.
        uploadTaskId = FileUploader.upload(path) { status, uploadedSize, totalSize, remoteUrls ->
            if (status == FileUploader.Status.SUCCESS) {
                uploadTaskId = -1
                Util.runOnMain {
                    submitVoice(remoteUrls[0], recordDuration)
                }
            } else if (status == FileUploader.Status.FAILED) {
                uploadTaskId = -1
                dismissUploadDialog()
                Util.showToast("添加失败")
            }
        }
    }

    private fun submitVoice(url: String, duration: Int) {
        AccountManager.getInstance(this).uploadVoice(url, duration, object : ApiCallback<Any>() {
            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                // Only the progress dialog is closed on failure; recordPath is kept, so the user
                // can press finish again.
                dismissUploadDialog()
            }

            override fun onSuccess(t: Any?) {
                dismissUploadDialog()
                Util.showToast(R.string.add_success)
                // Finishing the activity triggers release through onPause and onDestroy.
                finish()
            }
        })
    }

    private fun dismissUploadDialog() {
        // The listener must be removed before dismissing, otherwise closing the dialog would open
        // the cancel prompt; dismissal goes through runOnUiThread because the upload callback also
        // calls this method.
        uploadDialog.setOnDismissListener(null)
        runOnUiThread {
            uploadDialog.dismiss()
            if (cancelDialog.isShowing) cancelDialog.dismiss()
        }
    }
}
