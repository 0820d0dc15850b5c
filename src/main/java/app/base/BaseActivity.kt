package app.base

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.user.TokenManager
import zyx.unico.sdk.tools.ViewUtils

/** The app's base screen: it reports the system bars' inset to the screens that pad for it. */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            ViewUtils.fitsSysPadding.value = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        if (isStatusBarEnabled()) {
            WindowCompat.setDecorFitsSystemWindows(window, !isImmersive())
            if (isImmersive()) window.statusBarColor = Color.TRANSPARENT
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar()
        }
        if (isExitEnabled) TokenManager.addClearedListener(exitOnLogout)
        if (allowPortraitMode()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.let { bar ->
            if (showTitleBarEnabled()) bar.show() else bar.hide()
            bar.setDisplayUseLogoEnabled(showLogoEnabled())
        }
    }

    override fun onDestroy() {
        TokenManager.removeClearedListener(exitOnLogout)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isBackEnabled) super.onBackPressed()
    }

    private val exitOnLogout: () -> Unit = { finish() }

    /**
     * When true the screen styles the status bar itself: drawn behind by a transparent bar when
     * the screen reports [isImmersive], with dark icons for [isLightStatusBar].
     */
    open fun isStatusBarEnabled(): Boolean = false



    /** Dark status-bar icons, for a light screen top. */
    open fun isLightStatusBar(): Boolean = true

    /** Whether the back key closes the screen. */
    open val isBackEnabled: Boolean = true

    /** When true the screen closes as soon as the member logs out (the token is cleared). */
    open val isExitEnabled: Boolean = false

    /** Whether the screen is held upright; false lets it turn with the device. */
    open fun allowPortraitMode(): Boolean = true

    /** Whether the title bar shows the app's logo. */
    open fun showLogoEnabled(): Boolean = false

    /** Whether the screen shows the title bar (only themes with an action bar have one). */
    open fun showTitleBarEnabled(): Boolean = true
}
