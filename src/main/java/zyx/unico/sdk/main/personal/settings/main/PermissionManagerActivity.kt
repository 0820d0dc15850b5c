/*
 * Lists the app's camera, photo storage, microphone, location and one system-level permission,
 * shows each as on or off, and lets the user tap a row to request a permission that is off.
 * onResume re-reads each runtime permission with PermissionChecker and the system one with
 * SystemPermissionHelper.isGranted. It writes the status labels and the per-row flags. The click
 * handlers read those flags, so their decisions rest on the state captured at the last resume.
 * Because that check runs on every resume, coming back from a permission prompt or the settings
 * screen refreshes the rows.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.content.PermissionChecker
import com.hiquan.R
import app.base.BaseActivity
import app.track.ClickTracker
import pa.nd.PermissionManagerBinding
import pa.xj.SystemPermissionHelper
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class PermissionManagerActivity : BaseActivity() {
    val binding by lazy { PermissionManagerBinding.inflate(layoutInflater) }

    companion object{
        fun start(context: Context){
            val intent = Intent(context, PermissionManagerActivity::class.java)
            context.startActivity(intent)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.imgSettingPermissionBack.debounceClick {
            finish()
        }
        binding.conSettingPermissionCamera.debounceClick {
            // Tapping a row does nothing while its flag is true; all four runtime rows call the
            // same SystemPermissionHelper.requestPermission(this) when their flag is false.
            if (!cameraGranted) {
                SystemPermissionHelper.requestPermission(this)
            }
        }
        binding.conSettingPermissionPhoto.debounceClick {
            if (!photoGranted) {
                SystemPermissionHelper.requestPermission(this)
            }
        }
        binding.conSettingPermissionVoice.debounceClick {
            if (!voiceGranted) {
                SystemPermissionHelper.requestPermission(this)
            }
        }
        binding.conSettingPermissionPosition.debounceClick {
            if (!positionGranted) {
                SystemPermissionHelper.requestPermission(this)
            }
        }
        // This row uses a plain listener and records the click by hand instead of going through
        // debounceClick.
        binding.systemLayout.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            // Besides the cached flag, isGranted is checked again at click time, so a grant made
            // since the last onResume does not open the system request.
            if (!systemGranted) {
                if (!SystemPermissionHelper.isGranted(this)) {
                    SystemPermissionHelper.requestSystemPermission(this)
                }
            }
        }
        // Each description is built at runtime around the app_name string resource.
        binding.cameraDesc.text ="允许"+getString(R.string.app_name)+"访问您的相机信息"
        binding.photoDesc.text ="允许"+getString(R.string.app_name)+"访问您的相册信息"
        binding.voiceDesc.text ="允许"+getString(R.string.app_name)+"访问您的语音信息"
        binding.positionDesc.text = "允许"+getString(R.string.app_name)+"访问您的地图位置信息"
        binding.batteryDesc.text = "允许"+getString(R.string.app_name)+"访问您的电池管理器"
    }

    /**
     * These stay false until the first onResume runs, and only onResume and
     * refreshSystemPermission update them.
     */
    private var systemGranted = false
    private var cameraGranted = false
    private var voiceGranted = false
    private var positionGranted = false
    private var photoGranted = false

    override fun onResume() {
        super.onResume()
        // 检查当前权限状态
        if (hasAllPermissions(arrayOf(Manifest.permission.CAMERA))) {
            // 相机权限已授予
            binding.cameraStatus.text = "已开启"
            cameraGranted = true
        } else {
            // 相机权限未授予
            binding.cameraStatus.text = "未开启"
            cameraGranted = false
        }
        // The photo row reflects READ_EXTERNAL_STORAGE alone, and the position row below reflects
        // ACCESS_COARSE_LOCATION alone.
        if (hasAllPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            // 相册权限已授予
            binding.photoStatus.text = "已开启"
            photoGranted = true
        } else {
            // 相册权限未授予
            binding.photoStatus.text = "未开启"
            photoGranted = false
        }
        if (hasAllPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))) {
            // 录音权限已授予
            binding.voiceStatus.text = "已开启"
            voiceGranted = true
        } else {
            // 录音权限未授予
            binding.voiceStatus.text = "未开启"
            voiceGranted = false
        }
        if (hasAllPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            // 定位权限已授予
            binding.positionStatus.text = "已开启"
            positionGranted = true
        } else {
            // 定位权限未授予
            binding.positionStatus.text = "未开启"
            positionGranted = false
        }
        refreshSystemPermission()
    }

    /**
     * Sets the system row's label and systemGranted from SystemPermissionHelper.isGranted, not
     * from PermissionChecker.
     */
    private fun refreshSystemPermission(){
        // 检查系统设置权限状态
        val granted = SystemPermissionHelper.isGranted(this)
        if (granted) {
            binding.systemStatus.text = "已开启"
            systemGranted = true
        } else {
            binding.systemStatus.text = "未开启"
            systemGranted = false
        }
    }

    /**
     * Returns false at the first permission whose result is not PERMISSION_GRANTED, so
     * PERMISSION_DENIED_APP_OP counts as off too; an empty array returns true. Every caller passes
     * a single permission.
     */
    private fun hasAllPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
