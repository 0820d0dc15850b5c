package app.intent

import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import zyx.unico.sdk.tools.Util

/** Intents into the system's screens. */
object IntentUtil {
    /** Opens the system's notification settings of this app through [launcher] (its result: back from them). */
    fun gotoAppNotificationSetting(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, Util.appContext().packageName)
        )
    }
}
