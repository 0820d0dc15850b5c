/*
 * Checks the stream preview screen without a server: with camera and audio granted it runs a grey
 * preview whose brightness the helper menu shows and adjusts, going black on back, and it refuses
 * to open while a call is in progress. Clicks go through tap, which moves the clock on before each
 * one; the preview's state is read from the colour of its background drawable.
 */
package zyx.unico.sdk.main.home

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.call.CallState
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import zyx.unico.sdk.bean.T1v1StatusInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StreamPreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Resets the call status after each test, so a call set by one test cannot block the preview
     * in another.
     */
    @After
    fun endCall() = CallState.setStatus(T1v1StatusInfo.NONE)

    private fun StreamPreviewActivity.tap(id: Int) {
        // Each click comes one clock second after the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    private fun StreamPreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The preview's background must be a ColorDrawable; its colour follows the exposure set below.
     */
    private fun StreamPreviewActivity.previewColor() = (findViewById<View>(R.id.previewView).background as ColorDrawable).color

    @Test
    fun thePreviewRunsAndTheBrightnessSettingShowsAndApplies() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // A plain Activity is enough to launch from; the start is read from its record.
        val home = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        StreamPreviewActivity.launch(home)
        val preview = Robolectric.buildActivity(StreamPreviewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Mid-grey 128 at exposure 0.
        assertEquals(Color.rgb(128, 128, 128), preview.previewColor())
        assertEquals(".....", preview.text(R.id.asyncResInfo))

        preview.tap(R.id.helper)
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 0 of the helper menu shows the parameter panel.
        menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.layPreviewParams).visibility)
        assertEquals("fps:自动\n曝光:0", preview.text(R.id.fpsInfo))

        preview.tap(R.id.increaseLight)
        preview.tap(R.id.increaseLight)
        // Two taps take exposure from 0 to 10 and the grey from 128 to 140.
        assertEquals("fps:自动\n曝光:10", preview.text(R.id.fpsInfo))
        assertEquals(Color.rgb(140, 140, 140), preview.previewColor())

        preview.tap(R.id.back)
        // Back turns the preview black.
        assertEquals(Color.BLACK, preview.previewColor())
    }

    @Test
    fun thePreviewStaysClosedDuringACall() {
        CallState.setStatus(T1v1StatusInfo(1))
        StreamPreviewActivity.launch(app)
        // While the status is not NONE, launch starts nothing and shows the toast below instead.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("您正在通话中...", ShadowToast.getTextOfLatestToast())
    }
}
