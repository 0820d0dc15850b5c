/*
 * Scoops three drift bottles on the sea screen as member 13800138000 and checks each preview the
 * scoop dialog shows: text, a picture loaded from the server, and a voice whose player can be
 * started and stopped. The local scoop helper taps a bottle and finds the dialog fragment by its
 * tag. It waits for the wanted preview to be visible, then closes the dialog and waits until the
 * fragment is gone, so each scoop starts with no dialog open.
 */
package zyx.unico.sdk.main.driftbottle

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.tap
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import zyx.unico.sdk.main.driftbottle.widgets.DriftBottleView
import zyx.unico.sdk.main.driftbottle.widgets.DriftBottleVoicePreviewView
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class DriftBottleTest {
    /**
     * Logs in when the test instance is built, before the test sets up any screen.
     */
    private val server = startAppServer().also { it.loginAs("13800138000") }

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun scoopingShowsTextPictureAndVoiceBottles() {
        // Every media file reports 5000 ms to prepare, so the voice is still loading when it is
        // stopped. The create listener keeps each player's shadow so its state can be checked
        // afterwards.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 5000) } // 5 s to load
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val sea = Robolectric.buildActivity(DriftBottleActivity::class.java).setup().get()

        /** Taps bottle [id], waits for its dialog to show [preview] (and [shown] of it), lets [act] on it, and returns that preview. */
        fun scoop(id: Int, preview: Int, shown: (View) -> Boolean = { true }, act: (View) -> Unit = {}): View {
            val bottle = sea.findViewById<DriftBottleView>(id)
            bottle.viewBinding.driftBottleIcon.performClick()
            awaitMain { true }
            val dialog = sea.supportFragmentManager.findFragmentByTag("scoopDriftBottle") as DialogFragment
            val view = dialog.requireView().findViewById<View>(preview)
            awaitMain { view.visibility == View.VISIBLE && shown(view) }
            // The scooped bottle's icon is hidden while its dialog is open.
            assertEquals(View.GONE, bottle.viewBinding.driftBottleIcon.visibility)
            act(view)
            dialog.requireView().findViewById<View>(R.id.close).performClick()
            awaitMain { sea.supportFragmentManager.findFragmentByTag("scoopDriftBottle") == null }
            return view
        }

        val text = scoop(R.id.bottle1, R.id.textPreview)
        assertEquals("今天的海风很温柔", text.findViewById<TextView>(R.id.contentText).text.toString())
        assertEquals("阿杰", text.findViewById<TextView>(R.id.userName).text.toString())
        // the picture, loaded from the server
        val picture = scoop(R.id.bottle2, R.id.picPreview) { it.findViewById<ImageView>(R.id.picUrl).drawable is BitmapDrawable }
        assertEquals("看看我拍的日落", picture.findViewById<TextView>(R.id.contentText).text.toString())
        assertEquals(View.VISIBLE, picture.findViewById<View>(R.id.picUrl).visibility)
        // The act taps the voice button twice. The button must then show the play icon again, and
        // exactly one player must have been created and ended.
        val voice = scoop(R.id.bottle3, R.id.voicePreview, act = {
            val button = (it as DriftBottleVoicePreviewView).viewBinding.voiceButton
            repeat(2) { tap(button) } // play, then stop while the voice still loads
            assertEquals(R.mipmap.driftbottle_voice_play, shadowOf(button.drawable).createdFromResId)
            assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
        }) as DriftBottleVoicePreviewView
        assertEquals("阿杰", voice.viewBinding.voiceNickName.text.toString())
        assertEquals(1f, voice.viewBinding.voiceProgress.progress)
        // The sea's hint counts the scoops, so it names the third bottle after three.
        assertEquals("捞到了第3个漂流瓶", sea.findViewById<TextView>(R.id.hint).text.toString())
    }
}
