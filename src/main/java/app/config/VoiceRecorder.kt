package app.config

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import zyx.unico.sdk.tools.Util
import java.io.File

/** Records one voice clip at a time from the microphone into the app's cache (AAC in an .m4a file). */
object VoiceRecorder {
    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private var callback: ((String?, Long) -> Unit)? = null
    private val timeUp = Runnable { stop(true) }

    /**
     * Starts recording; it stops by itself after [maxMs]. [callback] then gets the file's path
     * (null when nothing could be recorded) and the length in ms.
     */
    fun record(maxMs: Long, callback: (path: String?, durationMs: Long) -> Unit) {
        stop(false)
        val target = File(File(Util.appContext().cacheDir, "voice").apply { mkdirs() }, "voice_${System.currentTimeMillis()}.m4a")
        val mediaRecorder = MediaRecorder()
        try {
            target.createNewFile()
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(target.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            target.delete()
            callback(null, 0)
            return
        }
        recorder = mediaRecorder
        file = target
        startedAt = SystemClock.elapsedRealtime()
        this.callback = callback
        handler.postDelayed(timeUp, maxMs)
    }

    /**
     * Stops the recording under way: with [keep] true it is kept and handed to the callback, with
     * false it is thrown away and the callback is not called.
     */
    fun stop(keep: Boolean) {
        val mediaRecorder = recorder ?: return
        handler.removeCallbacks(timeUp)
        val duration = SystemClock.elapsedRealtime() - startedAt
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            false // stopped before any sound was written
        } finally {
            mediaRecorder.release()
        }
        val recorded = file
        val done = callback
        recorder = null
        file = null
        callback = null
        if (!stopped || !keep) recorded?.delete()
        if (keep) done?.invoke(recorded?.takeIf { stopped }?.absolutePath, duration)
    }
}
