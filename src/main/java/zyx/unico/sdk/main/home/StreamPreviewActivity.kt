/*
 * Shows a camera preview screen through the shared engine, with a menu for fixing common problems.
 * launch refuses to open it during a call or while inside a room. onCreate inflates the layout,
 * lifts the bottom controls above the navigation bar, resets the call status and asks for camera
 * and audio permission. startCameraPreview is then called both from the permission callback and
 * from every onResume. The engine is stopped from finish() or from onPause while finishing, and
 * the stopped flag makes sure it is stopped at most once. The help menu can show
 * PreviewParamsLayout, reinstall the face beauty plugin, or upload logs behind a blocking loading
 * dialog.
 */
package zyx.unico.sdk.main.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import app.base.BaseActivity
import pa.beauty.BeautyPanel
import app.call.CallState
import pa.databinding.ActivityStreamPreviewBinding
import app.dialog.CommonDialog
import app.dialog.MenuDialog
import pa.engine.EngineHolder
import pa.feature.FeatureFlags
import app.loading.LoadingDialog
import pa.plugin.FaceuNameProvider
import pa.plugin.PluginManager
import pa.pluginmodel.PluginKind
import pa.pluginmodel.PluginTypes
import app.room.RoomState
import app.track.ClickTracker
import pa.upload.LogUploader
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.bean.T1v1StatusInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class StreamPreviewActivity : BaseActivity() {
    companion object {
        fun launch(context: Context) {
            // The call check runs before the room check, and the first one that matches shows its
            // toast and returns without starting the activity.
            if (CallState.isInCall()) {
                Util.showToast("您正在通话中...")
                return
            }
            if (RoomState.isInRoom()) {
                Util.showToast("您正在房间内...")
                return
            }
            context.startActivity(Intent(context, StreamPreviewActivity::class.java))
        }
    }

    override fun allowPortraitMode(): Boolean {
        return false
    }

    override fun showLogoEnabled(): Boolean {
        return true
    }

    override fun showTitleBarEnabled(): Boolean {
        return false
    }

    /**
     * Created on first access, so every getViewBinding call returns the same binding that
     * setContentView installed.
     */
    private val bindingLazy = lazy {
        ActivityStreamPreviewBinding.inflate(layoutInflater)
    }
    fun getViewBinding(): ActivityStreamPreviewBinding {
        return bindingLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.navigationBarColor = Util.parseColor("#01000000")
        // navigationBarDividerColor exists only from API 28 (P), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = Util.parseColor("#01000000")
        }
        setContentView(getViewBinding().root)

        // Each bottom margin adds the navigation bar height, so these controls sit above the
        // system bar.
        getViewBinding().helper.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = Util.dp2px(26) + ViewUtils.getNavigationBarHeight()
        }

        getViewBinding().asyncResInfo.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = Util.dp2px(20) + ViewUtils.getNavigationBarHeight()
        }

        getViewBinding().beauty.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = Util.dp2px(50) + ViewUtils.getNavigationBarHeight()
        }

        // Resets the call status to NONE when the screen opens.
        CallState.setStatus(T1v1StatusInfo.NONE)

        // Starts the preview only if permission is granted. startCameraPreview also checks the
        // CAMERA permission, so the earlier onResume call does nothing before the grant.
        PermissionUtil.request(lifecycle, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            if (it) {
                startCameraPreview()
            }
        }

        ViewUtils.getFitsSysPaddingData().observe(this) {
            // Applies half of the observed value to each side, for example 48 gives 24 px of
            // padding on every edge.
            getViewBinding().fitsSys.setPadding(it / 2, it / 2, it / 2, it / 2)
        }

        getViewBinding().back.debounceClick { finish() }
        getViewBinding().beauty.debounceClick { BeautyPanel.instance.getPanel().show(it.context) }
        getViewBinding().helper.debounceClick { openMenu() }

        // Placeholder text for when the Faceu feature is off. The observer below replaces the text
        // only for entries whose first value is "Faceu" and ignores other keys.
        if (FeatureFlags.instance.isFaceuEnabled().not()) {
            getViewBinding().asyncResInfo.text = "....."
        }
        FaceuNameProvider.instance.nameLiveData().observe(this) {
            if (it?.first == "Faceu") {
                getViewBinding().asyncResInfo.text = it.second.takeIf { name -> name.isNotEmpty() } ?: ""
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops the engine only when the activity is finishing. Going to the background keeps the
        // engine, and onResume starts the preview again.
        if (isFinishing) {
            stopPreview()
        }
    }

    override fun onResume() {
        super.onResume()

        startCameraPreview()
    }

    /**
     * Both finish() and onPause while finishing call stopPreview, and this flag keeps
     * engine.stop() from running twice.
     */
    private var stopped = false
    override fun finish() {
        super.finish()
        stopPreview()
    }

    fun stopPreview() {
        if (stopped) return
        stopped = true

        EngineHolder.instance.engine.stop()
    }

    fun openMenu() {
        MenuDialog.Builder(this)
            .addItem("预览画面显示过暗.点击此项调节") { di, i ->
                ClickTracker.trackDialogClick(di, i)
                // Shows the PreviewParamsLayout panel so the user can adjust exposure and frame
                // rate.
                getViewBinding().layPreviewParams.visibility = View.VISIBLE
            }
            .addItem("美颜没有效果.点击此项修复") { di, i ->
                ClickTracker.trackDialogClick(di, i)
                CommonDialog.Builder(this)
                    .setTitle("重新下载并加载美颜插件")
                    .setCancelable(false)
                    .setNegativeButton("取消") { dialog, which -> ClickTracker.trackDialogClick(dialog, which) }
                    .setPositiveButton("重新加载") { dialog, which ->
                        ClickTracker.trackDialogClick(dialog, which)
                        // 美颜插件重新加载
                        val facePlugin = PluginManager.getInstalledPlugins()?.firstOrNull { it.type == PluginTypes.of(
                            PluginKind.SO_FACE_UNITY) }
                        // If getInstalledPlugins returns null or no face plugin is installed,
                        // nothing is deleted, but all plugins are still unloaded and reloaded.
                        if (facePlugin != null) {
                            facePlugin.soFile.delete()
                            facePlugin.dir.delete()
                        }
                        // Unloads all plugins before reloading them, so the reload starts from an
                        // empty loaded set.
                        PluginManager.unloadAll()
                        PluginManager.reloadAll()
                    }
                    .create()
                    .show()
            }
            .addItem("上报日志") { di, i ->
                ClickTracker.trackDialogClick(di, i)
                showReportDialog()
            }
            .addItem("取消") { di, i -> ClickTracker.trackDialogClick(di, i) }
            .create()
            .show()
    }

    fun showReportDialog() {
        CommonDialog.Builder(this)
            .setTitle("向平台上报问题")
            .setCancelable(false)
            .setNegativeButton("取消") { di, i -> ClickTracker.trackDialogClick(di, i) }
            .setPositiveButton("确定") { di, i ->
                ClickTracker.trackDialogClick(di, i)
                // A loading dialog that cannot be cancelled blocks the screen until the upload
                // callback dismisses it.
                val loading = LoadingDialog.LoadingDialogBuilder(this).build()
                loading.setCancelable(false)
                loading.show()
                Util.showToast("日志上传中")

                val logs = listOf("zego")

                // The upload callback is moved onto the main thread before it touches the dialog
                // or shows toasts.
                LogUploader.upload(logs) { msg ->
                    Util.runOnMain {
                        // Does nothing if the activity was destroyed while the upload ran.
                        if (isDestroyed) return@runOnMain

                        loading.dismiss()

                        // A non-empty message counts as success and an empty one as failure.
                        if (msg.isNotEmpty()) {
                            Util.showToast("日志上传完毕.请联系平台")
                        } else {
                            Util.showToast("日志上传失败.")
                        }
                    }
                }
            }.create()
            .show()
    }

    fun startCameraPreview() {
        if (PermissionUtil.hasPermission(Manifest.permission.CAMERA)) {
            // Starts the preview only when CAMERA is granted, with the filter enabled and SEI
            // disabled. RECORD_AUDIO is not checked here.
            EngineHolder.instance.engine.startPreview(getViewBinding().previewView, enableFilter = true, enableSei = false)
        }
    }
}
