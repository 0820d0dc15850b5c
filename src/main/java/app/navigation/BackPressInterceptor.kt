package app.navigation

/**
 * Gives an overlay that covers a screen (a guide, a panel) the back key first. No such overlay
 * exists in this build, so the screen always handles the key itself.
 */
object BackPressInterceptor {
    /** True when an overlay used the back press, so the screen must not act on it. */
    fun intercept(): Boolean = false
}
