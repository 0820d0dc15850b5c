/*
 * Both calls animate the alpha of each given view over 300 ms.
 */
package app.config

import android.view.View

/** Fades views in and out. */
object ViewFadeHelper {
    private const val DURATION_MS = 300L

    fun fadeIn(vararg views: View) {
        views.forEach {
            it.animate().cancel()
            // Starting at 0 gives a fade-in its full length, even over a half-done fade-out.
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(DURATION_MS).start()
        }
    }

    fun fadeOut(vararg views: View) {
        views.forEach {
            it.animate().cancel()
            it.animate().alpha(0f).setDuration(DURATION_MS).start()
        }
    }
}
