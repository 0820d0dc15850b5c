package zyx.unico.sdk.tools

import android.os.SystemClock
import android.view.View

/** View helpers shared by the screens. */
class ViewUtils {
    companion object {
        /** Taps closer together than this after an accepted tap are ignored. */
        private const val CLICK_INTERVAL_MS = 500L

        /** Sets a click listener that ignores rapid repeat taps; [block] receives the clicked view. */
        fun View.debounceClick(block: (View) -> Unit) {
            var lastClick: Long? = null
            setOnClickListener { view ->
                val now = SystemClock.elapsedRealtime()
                if (lastClick.let { it == null || now - it >= CLICK_INTERVAL_MS }) {
                    lastClick = now
                    block(view)
                }
            }
        }
    }
}
