/*
 * Checks the mining game's first-run tutorial dialog. The first open shows four pictures in order,
 * and each tap moves to the next. After the last tap the dialog closes, and a later open of the
 * game shows no new dialog.
 */
package app.privolio

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.hiquan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import zyx.unico.sdk.main.game.gamecenter.GWKFragment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MiningTipTest {
    /**
     * Builds a fresh AppCompatActivity and adds a new GWKFragment to its content view with
     * commitNow. The fragment is attached before the call returns, so the dialog it shows can be
     * read straight afterwards.
     */
    private fun openMiningGame() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        .beginTransaction().add(android.R.id.content, GWKFragment.newInstance()).commitNow()

    @Test
    fun theTutorialStepsThroughFourPicturesAndIsNotShownAgain() {
        openMiningGame()
        val tip = ShadowDialog.getLatestDialog() as MiningTipDialog
        val image = tip.findViewById<ImageView>(R.id.stepImage)
        for (step in listOf(R.mipmap.game_mining_tip1, R.mipmap.game_mining_tip2, R.mipmap.game_mining_tip3, R.mipmap.game_mining_tip4)) {
            assertTrue(tip.isShowing)
            assertEquals(step, shadowOf(image.drawable).createdFromResId)
            // Moves the shadow clock one second forward before each tap, so successive taps are a
            // second apart in the app's view of time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            image.performClick()
        }
        assertFalse(tip.isShowing)
        openMiningGame()
        // No new dialog is recorded: the latest dialog is still the one from the first open, so
        // the app remembers that the tutorial was seen.
        assertSame(tip, ShadowDialog.getLatestDialog())
    }
}
