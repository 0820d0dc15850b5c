package app.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import zyx.unico.sdk.tools.ViewUtils

/** The app's base screen: it reports the system bars' inset to the screens that pad for it. */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            ViewUtils.fitsSysPadding.value = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        if (allowPortraitMode()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.let { bar ->
            if (showTitleBarEnabled()) bar.show() else bar.hide()
            bar.setDisplayUseLogoEnabled(showLogoEnabled())
        }
    }

    /** Whether the screen is held upright; false lets it turn with the device. */
    open fun allowPortraitMode(): Boolean = true

    /** Whether the title bar shows the app's logo. */
    open fun showLogoEnabled(): Boolean = false

    /** Whether the screen shows the title bar (only themes with an action bar have one). */
    open fun showTitleBarEnabled(): Boolean = true
}
