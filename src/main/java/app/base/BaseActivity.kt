package app.base

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat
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
        applyTransitionSwitches()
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
    /** The screen takes part in shared-element transitions (its window asks for activity transitions). */
    open val transitionEnabled: Boolean = false

    /** The screen hides the status bar. */
    open var statusBarHidden: Boolean = false

    /** The screen draws under a translucent navigation bar. */
    open var navBarTranslucent: Boolean = false

    /** Whether the default window animation plays when the screen closes. */
    open fun isExitAnimationEnabled(): Boolean = true

    /** Like [transitionEnabled], for screens that say so by a function. */
    open fun isSharedElementEnabled(): Boolean = false

    /** Whether the shared element flies back when the screen closes. */
    open fun isReturnTransitionEnabled(): Boolean = true

    private fun applyTransitionSwitches() {
        if (transitionEnabled || isSharedElementEnabled()) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
            if (!isReturnTransitionEnabled()) window.sharedElementReturnTransition = null
        }
        if (statusBarHidden) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (navBarTranslucent) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    override fun finish() {
        super.finish()
        if (!isExitAnimationEnabled()) overridePendingTransition(0, 0)
    }

    private var reenterCallback: ((BaseActivity, Int, Intent?, Boolean) -> Unit)? = null

    /**
     * Starts [intent] for a result with the shared-element [options]; [callback] gets this screen,
     * the request code, the result data, and whether the return came back through the
     * shared-element transition (true) or plainly (false), once.
     */
    fun startActivityForReenter(intent: Intent, options: ActivityOptionsCompat?,
                                callback: (activity: BaseActivity, requestCode: Int, resultData: Intent?, backWithAnim: Boolean) -> Unit) {
        reenterCallback = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REENTER_REQUEST, options?.toBundle())
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        reenterCallback?.also { reenterCallback = null }?.invoke(this, REENTER_REQUEST, data, true)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REENTER_REQUEST) reenterCallback?.also { reenterCallback = null }?.invoke(this, requestCode, data, false)
    }

    private companion object {
        const val REENTER_REQUEST = 0x7e00
    }

    /** Whether the screen is held upright; false lets it turn with the device. */
    open fun allowPortraitMode(): Boolean = true

    /** Whether the title bar shows the app's logo. */
    open fun showLogoEnabled(): Boolean = false

    /** Whether the screen shows the title bar (only themes with an action bar have one). */
    open fun showTitleBarEnabled(): Boolean = true
}
