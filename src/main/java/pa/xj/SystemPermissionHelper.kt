package pa.xj

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * The app's permissions in the system settings: the app's own permission page, and the "system"
 * permission, which is leave to run in the background (not held back by battery optimisation).
 */
object SystemPermissionHelper {
    /** Opens the app's page in the system settings, where each permission can be turned on. */
    fun requestPermission(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.packageName, null))
        )
    }

    fun isGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /** Asks the system to let the app run without battery optimisation. */
    @SuppressLint("BatteryLife")
    fun requestSystemPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        activity.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.fromParts("package", activity.packageName, null))
        )
    }
}
