/*
 * Tests RecordJallalixDialog, opened from the add-greeting screen. With the microphone granted, a
 * test records while the system clock is advanced, stops, then checks the icon, the confirm button
 * and the voice text on the add screen, and finally saves with the uploaded file. A recording
 * under five seconds is discarded, and a refused permission leads to no recorder at all.
 */
package app.jallalix

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.latestDialog
import standin.NEGATIVE
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.text
import zyx.unico.sdk.basic.RequestPermissionActivity
import zyx.unico.sdk.main.chatup.AddChatupActivity
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class RecordJallalixDialogTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** Opens the add screen, then its recorder, and records for [seconds] (the clock shows the seconds gone by). */
    private fun record(seconds: Long): Pair<AddChatupActivity, RecordJallalixDialog> {
        server.loginAs("13800138000")
        // With the permission granted, the record button opens the recorder directly rather than
        // the permission screen used in the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val add = open(AddChatupActivity::class.java)
        add.tap(R.id.recordButton)
        val dialog = latestDialog() as RecordJallalixDialog
        tap(dialog.findViewById(R.id.recordStatusButton))
        // For record(6) the clock moves 5 s and the hint reads "00:05"; the stopping tap then
        // counts as the sixth second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds - 1))
        awaitMain { true }
        assertEquals("00:%02d".format(seconds - 1), dialog.findViewById<TextView>(R.id.hintText).text.toString())
        tap(dialog.findViewById(R.id.recordStatusButton)) // a second later
        return add to dialog
    }

    /**
     * The icon is compared by the resource id its drawable was created from.
     */
    private fun RecordJallalixDialog.icon() = shadowOf(findViewById<ImageView>(R.id.recordIcon).drawable).createdFromResId

    @Test
    fun aVoiceGreetingIsRecordedPlayedAndSavedWithItsUpload() {
        // Every media source reports 6000 ms, so playback of the recording lasts 6 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(6000, 0) }
        val (add, dialog) = record(6)
        assertEquals(R.mipmap.icon_play, dialog.icon())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.subButton).visibility)

        // A tap on the status button after recording plays the voice, and the icon turns to pause.
        tap(dialog.findViewById(R.id.recordStatusButton))
        assertEquals(R.mipmap.icon_pause, dialog.icon())
        // Advancing 7 s passes the 6 s end of playback, so the icon returns to play.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7))
        awaitMain { dialog.icon() == R.mipmap.icon_play }

        tap(dialog.findViewById(R.id.subButton))
        assertFalse(dialog.isShowing)
        assertEquals("语音 6’’", add.text(R.id.voiceText))
        add.tap(R.id.saveButton)
        awaitMain { server.chatUp.greetings(100001).size == 3 }
        val saved = server.chatUp.greetings(100001)[2]
        // chatType 1 marks a voice greeting with a 6 s duration and empty text content.
        assertEquals(listOf(1, 6, ""), listOf(saved.chatType, saved.voiceDuration, saved.chatContent))
        assertTrue(saved.voiceUrl.startsWith(server.url() + "files/"))
        awaitMain { add.isFinishing }
    }

    @Test
    fun aRecordingUnderFiveSecondsIsDiscarded() {
        // At 4 s the recording is under the 5 s minimum: a toast is shown, the icon resets to the
        // microphone and no voice reaches the add screen.
        val (add, dialog) = record(4)
        assertEquals("录音时长不能少于5秒哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(R.mipmap.icon_mic, dialog.icon())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.subButton).visibility)
        assertEquals(View.GONE, add.findViewById<View>(R.id.voiceText).visibility)
    }

    @Test
    fun aRefusedMicrophoneRecordsNoGreeting() {
        server.loginAs("13800138000")
        val add = open(AddChatupActivity::class.java)
        add.tap(R.id.recordButton)
        // Without the permission, the record button starts RequestPermissionActivity; it is built
        // from that intent and given a denial.
        val ask = Robolectric.buildActivity(RequestPermissionActivity::class.java, nextStarted(RequestPermissionActivity::class.java)).setup().get()
        ask.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The negative button of the dialog that follows the denial is tapped, and no recorder
        // dialog is left.
        tapDialogButton(NEGATIVE)
        assertNull(latestDialog())
        assertEquals(View.GONE, add.findViewById<View>(R.id.voiceText).visibility)
    }
}
