/*
 * Records, plays back and saves a voice signature, and cycles through the template texts it
 * offers. record taps the record button, runs the main looper for seconds − 1, then taps again,
 * because the last second passes while the stopping tap is handled. Before playback, the newest
 * file in cacheDir/voice is filled with 2048 bytes and given a 7000 ms duration in
 * ShadowMediaPlayer. Saving then sends it to the server, and the asserts check the stored status,
 * URL and content type.
 */
package zyx.unico.sdk.main.personal.voicesign

import android.Manifest
import android.view.View
import android.widget.ImageView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.awaitMain
import standin.loginAs
import standin.open
import standin.startAppServer
import standin.tap
import standin.text
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class VoiceSignatureTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Gives the resource id the record icon's drawable was made from, which tells the mic, pause
     * and play states apart.
     */
    private fun VoiceSignatureActivity.icon() = shadowOf((findViewById<ImageView>(R.id.recordIcon)).drawable).createdFromResId

    /** Records for [seconds] (the last second passes as the stopping tap is made). */
    private fun VoiceSignatureActivity.record(seconds: Long) {
        tap(R.id.recordStatusButton)
        assertEquals(R.mipmap.icon_pause, icon())
        // For seconds = 4 the looper runs 3 seconds, and the stopping tap adds the fourth.
        ShadowLooper.idleMainLooper(seconds - 1, TimeUnit.SECONDS)
        tap(R.id.recordStatusButton)
    }

    @Test
    fun recordPlayAndSaveAVoiceSignatureATooShortOneRefused() {
        server.loginAs("13800138000")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val page = open(VoiceSignatureActivity::class.java)
        awaitMain { page.text(R.id.txtVoiceSignTemplate).isNotEmpty() }
        val first = page.text(R.id.txtVoiceSignTemplate)
        page.tap(R.id.txtVoiceSignTemplateChange)
        assertEquals("如果你也喜欢安静的夜晚，喜欢听一首慢慢的歌，就来找我聊天吧。", page.text(R.id.txtVoiceSignTemplate))
        // Three changes bring back the first text, so the templates cycle in a ring of three.
        repeat(2) { page.tap(R.id.txtVoiceSignTemplateChange) }
        assertEquals(first, page.text(R.id.txtVoiceSignTemplate))

        page.record(4)
        // A 4-second take is under the 5-second minimum. It is refused, the icon goes back to mic,
        // and the finish row stays hidden.
        assertEquals("录音时长不能少于5秒哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(R.mipmap.icon_mic, page.icon())
        assertEquals(View.GONE, page.findViewById<View>(R.id.conVoiceSignFinishRecord).visibility)

        // For 7 the looper runs 6 seconds, which is what the hint then reads.
        page.record(7)
        assertEquals("00:06", page.text(R.id.recordHint)) // the last second ticked while stopping
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.conVoiceSignFinishRecord).visibility)
        val voice = File(app.cacheDir, "voice").listFiles()!!.maxBy { it.name } // the newest recording
        voice.writeBytes(ByteArray(2048) { it.toByte() }) // the sound the microphone would have given
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.absolutePath), ShadowMediaPlayer.MediaInfo(7000, 0))
        // With a take ready, the same button plays: one tap starts playback with the pause icon,
        // and the next stops it with the play icon.
        page.tap(R.id.recordStatusButton)
        assertEquals(R.mipmap.icon_pause, page.icon())
        page.tap(R.id.recordStatusButton)
        assertEquals(R.mipmap.icon_play, page.icon())

        page.tap(R.id.conVoiceSignFinishRecord)
        awaitMain { page.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val saved = server.voice.voice(100001)
        assertEquals(1, saved.status)
        // The URL carries the duration in seconds as time=7, matching the 7000 ms set above.
        assert(saved.url.startsWith(server.url() + "files/") && saved.url.endsWith(".m4a?time=7"))
        assertEquals("audio/mp4", URL(saved.url).openConnection().contentType) // served as the voice it is
    }
}
