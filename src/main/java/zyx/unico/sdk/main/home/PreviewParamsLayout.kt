/*
 * Provides an overlay for tuning the capture frame rate and exposure while the preview runs. The
 * frame-rate buttons ask for confirmation, save the new value in CaptureSettings.fps and then
 * restart the app, because the change only takes effect after a restart. The exposure buttons step
 * CaptureSettings.exposure within -1..1 and push it to the running engine at once, so no restart
 * is needed. Each change is read back from CaptureSettings by updateStatusText, so the label
 * always shows the stored values.
 */
package zyx.unico.sdk.main.home

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import pa.capture.CaptureSettings
import pa.databinding.PreviewParamsBinding
import app.dialog.CommonDialog
import pa.engine.EngineHolder
import app.track.ClickTracker
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class PreviewParamsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private val binding = PreviewParamsBinding.inflate(LayoutInflater.from(context), this)

    /**
     * restartApp first sends the launch intent to LauncherActivity and then kills its own process.
     * App.instance is not an Activity, so the intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    companion object {

        // 目前使用的是重启整个应用方案.
        fun restartApp() {
            // 1. 正常重启（跳转到启动页）
            App.instance.startActivity(
                Intent(App.instance, LauncherActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            // 2. 杀死当前进程
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    init {
        // Fills the label once at construction, so it shows the stored values before any button is
        // pressed.
        updateStatusText()
        binding.fps15.debounceClick {
            CommonDialog.Builder(it.context)
                .setMessage("画面输出帧率将调节成每秒15帧(点击确认.将重启应用后生效)")
                .setNegativeButton("取消") { di, i -> ClickTracker.trackDialogClick(di, i) }
                .setPositiveButton("确定") { di, i ->
                    ClickTracker.trackDialogClick(di, i)
                    CaptureSettings.fps = 15
                    // The restart is posted for later, so this click handler returns before the
                    // process is killed.
                    scheduleRestart()
                }.create()
                .show()
        }
        binding.fpsAuto.debounceClick {
            CommonDialog.Builder(it.context)
                .setMessage("画面输出帧率将调节成自动帧率(点击确认.将重启应用后生效)")
                .setNegativeButton("取消") { di, i -> ClickTracker.trackDialogClick(di, i) }
                .setPositiveButton("确定") { di, i ->
                    ClickTracker.trackDialogClick(di, i)
                    // Null means automatic frame rate, and updateStatusText shows it as "自动".
                    CaptureSettings.fps = null
                    scheduleRestart()
                }.create()
                .show()
        }
        binding.increaseLight.debounceClick {
            var exposure = CaptureSettings.exposure
            // Clamped to -1..1, for example 0.98 + 0.05 = 1.03, which becomes 1.0.
            exposure = (exposure + 0.05f).coerceAtLeast(-1f).coerceAtMost(1f)
            CaptureSettings.exposure = exposure
            // Sets the running engine directly, so exposure changes take effect without a restart.
            EngineHolder.instance.engine.exposure = exposure
            updateStatusText()
        }
        binding.reduceLight.debounceClick {
            var exposure = CaptureSettings.exposure
            // At the lower end, -0.97 - 0.05 = -1.02, which becomes -1.0.
            exposure = (exposure - 0.05f).coerceAtLeast(-1f).coerceAtMost(1f)
            CaptureSettings.exposure = exposure
            EngineHolder.instance.engine.exposure = exposure
            updateStatusText()
        }
    }

    private fun scheduleRestart() {
        // Runs restartApp on the main thread after 1000 ms.
        Handler(Looper.getMainLooper()).postDelayed({ restartApp() }, 1000)
    }

    // 刷新状态文本
    fun updateStatusText() {
        // Shows exposure as a whole percentage, and toInt truncates toward zero, so -0.05 shows as
        // -5 and a product such as 34.99 shows as 34.
        binding.fpsInfo.text = "fps:${CaptureSettings.fps ?: "自动"}\n曝光:${(CaptureSettings.exposure * 100).toInt()}"
    }
}
