/*
 * Shows a LogoutAlertDialog with the given content over the current activity, inside Util.run.
 * Nothing is shown when there is no current activity.
 */
package pa.login

import app.dialog.LogoutAlertDialog
import app.core.AppContext
import zyx.unico.sdk.tools.Util

object RuleDialogLauncher {
    fun post(content: String?) {
        Util.run {
            val activity = AppContext.get().currentActivity() ?: return@run // 获取当前活动
            LogoutAlertDialog.Builder(activity)
                .setCallbackAndContent(object : LogoutAlertDialog.Callback{}, content)
                .show()
        }
    }
}
