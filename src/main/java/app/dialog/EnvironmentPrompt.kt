/*
 * Keeps one call counter in a process-wide singleton. Calls made while the setting is off return
 * at once and do not advance it, so only enabled calls count toward the dialog.
 */
package app.dialog

import androidx.fragment.app.FragmentManager
import app.base.ThemeSettings
import zyx.unico.sdk.main.personal.settings.main.SwitchEnvironmentDialogFragment

/**
 * 环境切换开启时累计调用次数，每满 5 次弹出一次环境切换弹窗。
 */
object EnvironmentPrompt {
    private var clickCount = 0L

    @JvmStatic
    fun showIfDue(childFragmentManager: FragmentManager) {
        if (!ThemeSettings.isEnvironmentSwitchEnabled()) return
        clickCount++
        if (clickCount % 5 != 0L) return
        val dialog = SwitchEnvironmentDialogFragment.create()
        dialog.show(childFragmentManager)
    }
}
