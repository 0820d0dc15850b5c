/*
 * Runs a runtime permission request for the permission array in the launching intent, and reports
 * the outcome through PermissionUtil.notifyResult under the intent's callbackId. onCreate asks the
 * system directly. onRequestPermissionsResult then either reports success or shows one of two
 * blocking dialogs: one asks again, the other opens the app details settings screen. Returning
 * from settings goes through permissionLauncher, which checks the grants again. A missing or empty
 * array is reported to ErrorReporter and treated as granted, and each path that finishes the
 * activity calls notifyResult first.
 */
package zyx.unico.sdk.basic

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.PermissionChecker

import com.hiquan.R

import app.base.BaseActivity
import app.dialog.CommonDialog
import common.report.ErrorReporter
import app.config.AppInitializer

import zyx.unico.sdk.basic.exceptions.EmptyPermissionRequireException

/**
 * requestPermissions and shouldShowRequestPermissionRationale are Activity methods that exist only
 * from API 23 onward.
 */
@RequiresApi(Build.VERSION_CODES.M)
class RequestPermissionActivity : BaseActivity() {

    // Returning from the app settings screen re-checks the requested permissions
    private val permissionLauncher by lazy {
        // The settings screen's result code is ignored, and the grant state is read again from the
        // system instead.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            intent.getStringArrayExtra("permissions").let {
                if(it == null || it.isEmpty()) {
                    ErrorReporter.report(EmptyPermissionRequireException.create())
                    PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), true)
                    supportFinishAfterTransition()
                } else {
                    // Success is reported only if every requested permission is now granted.
                    // Otherwise requestPermissions runs the system flow again, which ends in
                    // onRequestPermissionsResult.
                    if(it.all { permission -> PermissionChecker.checkSelfPermission(App.instance, permission) == PackageManager.PERMISSION_GRANTED}) {
                        PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), true)
                        supportFinishAfterTransition()
                    } else requestPermissions(it, 1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.init(this)
        super.onCreate(savedInstanceState)
        // Turning off the enter animation keeps this transparent request step from showing a
        // screen transition.
        overridePendingTransition(0, 0)
        // Calling toString forces the lazy registration now. registerForActivityResult throws if
        // it is first called after the activity has started, for example from a dialog click.
        permissionLauncher.toString()
        intent.getStringArrayExtra("permissions").let {
            if(it != null && it.isNotEmpty())
                // Request code 1 is used everywhere, and onRequestPermissionsResult does not check
                // it.
                requestPermissions(it, 1)
            else {
                ErrorReporter.report(EmptyPermissionRequireException.create())
                PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), true)
                supportFinishAfterTransition()
            }
        }
    }

    /**
     * Every finish, including supportFinishAfterTransition, also drops the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    // Back is ignored so the request always ends with a result
    override fun onBackPressed() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers no results, which is no grant.
        if(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED}) {
            PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), true)
            supportFinishAfterTransition()
        } else {
            // A false rationale after a denial means the system will not prompt again, so only the
            // settings screen can grant it. Only the denied permissions are asked: a granted one
            // has no rationale either.
            if(permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
                    .any { permission -> !shouldShowRequestPermissionRationale(permission) }) {
                // Both dialogs receive the whole requested array, so the message also names
                // permissions that are already granted.
                showSettingsDialog(permissions)
            } else {
                showAuthorizeDialog(permissions)
            }
        }
    }

    /**
     * With setCancelable(false), only a button can close the dialog. The positive button requests
     * the same array again and comes back here, and the negative button reports false.
     */
    fun showAuthorizeDialog(permissions: Array<out String>) {
        CommonDialog.Builder(this).apply {
            setTitle("权限不足")
            setMessage(buildPermissionDescription(permissions))
            setCancelable(false)
            setPositiveButton("去授权") { _, _ ->
                requestPermissions(permissions, 1)
            }
            setNegativeButton("取消") { _, _ ->
                PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), false)
                supportFinishAfterTransition()
            }
        }.create().show()
    }

    /**
     * The settings screen is opened through permissionLauncher so that returning from it re-runs
     * the grant check.
     */
    fun showSettingsDialog(permissions: Array<out String>) {
        CommonDialog.Builder(this).apply {
            setTitle("权限不足")
            setMessage(buildPermissionDescription(permissions))
            setCancelable(false)
            setPositiveButton("去设置") { _, _ ->
                permissionLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)))
            }
            setNegativeButton("取消") { _, _ ->
                PermissionUtil.notifyResult(intent.getLongExtra("callbackId", -1), false)
                supportFinishAfterTransition()
            }
        }.create().show()
    }

    /**
     * Maps each permission to a category label, and the contains check adds each label once. For
     * example, fine and coarse location together give a single location label. Permissions not
     * listed add nothing.
     */
    fun buildPermissionDescription(permissions: Array<out String>): String {
        val permissionsNameBuilder = StringBuilder()
        permissions.forEach { permission ->
            when(permission) {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                    if(!permissionsNameBuilder.contains("位置信息、"))
                        permissionsNameBuilder.append("位置信息、")
                }
                Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRECISE_PHONE_STATE" -> {
                    if(!permissionsNameBuilder.contains("设备信息、"))
                        permissionsNameBuilder.append("设备信息、")
                }
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE -> {
                    if(!permissionsNameBuilder.contains("存储、"))
                        permissionsNameBuilder.append("存储、")
                }
                Manifest.permission.CAMERA -> {
                    if(!permissionsNameBuilder.contains("相机、"))
                        permissionsNameBuilder.append("相机、")
                }
                Manifest.permission.RECORD_AUDIO -> {
                    if(!permissionsNameBuilder.contains("录音、"))
                        permissionsNameBuilder.append("录音、")
                }
            }
        }
        // substring drops the trailing separator, so CAMERA plus RECORD_AUDIO becomes "相机、录音". An
        // empty builder falls back to a generic phrase.
        return "为了保证此项服务的正常使用，${getString(R.string.app_name)}需要申请${if(permissionsNameBuilder.isEmpty()) "部分权限" else permissionsNameBuilder.substring(0, permissionsNameBuilder.length -1)}等权限；如果你选择了拒绝，那么此项服务将不可用，你仍可使用${getString(R.string.app_name)}的提供的其它服务。"
    }

}
