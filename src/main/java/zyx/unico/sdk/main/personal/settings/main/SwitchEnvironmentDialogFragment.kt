/*
 * Lets a user pick one of several API environments from a dialog, store the choice as an integer
 * code in TrackerSettings, and restart the app so it takes effect. Each row's click handler writes
 * its code and then calls scheduleRestart. That method clears the token and, one second later on
 * the main thread, relaunches LauncherActivity and kills the current process. The custom row
 * instead opens a Pop input, whose DomainInputCallback saves the typed address under
 * "environment_ip", sets code -4 and schedules the same restart. When the view is created, the row
 * matching the stored code is tinted with the highlight color.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hiquan.R
import common.databinding.DialogSwitchEnvironmentBinding
import common.dialog.Pop
import common.id.TrackerSettings
import app.user.TokenManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * 切换接口环境的弹窗，切换后重启应用
 */
class SwitchEnvironmentDialogFragment : PureBaseDialogFragment() {

    companion object Factory {

        /**
         * Starts LauncherActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK
         * because App.instance is not an Activity, then kills this process so the relaunch begins
         * in a fresh one.
         */
        private fun restartApp() {
            // 重新启动应用
            App.instance.startActivity(Intent(App.instance, LauncherActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // 关闭当前应用的进程
            Process.killProcess(Process.myPid())
        }

        fun create() = SwitchEnvironmentDialogFragment()
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading it through requireBinding
     * outside that window throws.
     */
    var binding: DialogSwitchEnvironmentBinding? = null
    override val cancelable = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses a binding that is still set, otherwise inflates a new one without attaching it to
        // the container.
        binding = binding ?: DialogSwitchEnvironmentBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before the binding is dropped, so the views no longer hold click
        // lambdas that capture this fragment.
        requireBinding().tvProd.setOnClickListener(null)
        requireBinding().tvPre.setOnClickListener(null)
        requireBinding().tvTest.setOnClickListener(null)
        requireBinding().tvDev.setOnClickListener(null)
        requireBinding().tvCus.setOnClickListener(null)
        requireBinding().tvCusA.setOnClickListener(null)
        requireBinding().tvCusB.setOnClickListener(null)
        requireBinding().tvCusC.setOnClickListener(null)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().tvProd.debounceClick {
            TrackerSettings.setEnvironment(0)
            scheduleRestart()
        }

        requireBinding().tvPre.debounceClick {
            TrackerSettings.setEnvironment(-3)
            scheduleRestart()
        }

        requireBinding().tvTest.debounceClick {
            TrackerSettings.setEnvironment(-1)
            scheduleRestart()
        }

        requireBinding().tvDev.debounceClick {
            TrackerSettings.setEnvironment(-2)
            scheduleRestart()
        }

        requireBinding().tvCus.debounceClick {
            // 弹出输入框，输入自定义的接口地址后切换
            Pop.Builder(it.context).setDefaultText("http://0.0.0.0:8080/").setConfirmButton("确定域名并切换", DomainInputCallback(this))
                .create().show()
        }

        requireBinding().tvCusA.debounceClick {
            TrackerSettings.setEnvironment(-5)
            scheduleRestart()
        }

        requireBinding().tvCusB.debounceClick {
            TrackerSettings.setEnvironment(-6)
            scheduleRestart()
        }

        requireBinding().tvCusC.debounceClick {
            TrackerSettings.setEnvironment(-7)
            scheduleRestart()
        }

        // Each row listed here is reset to the default color first, so only the row picked by the
        // when below ends up highlighted; a stored code not listed there leaves every row in the
        // default color.
        requireBinding().tvProd.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvPre.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvTest.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvDev.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvCusA.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvCusB.setTextColor(Util.getColor(R.color.color282828))
        requireBinding().tvCusC.setTextColor(Util.getColor(R.color.color282828))

        // For example, a stored -5 tints tvCusA, the same code that tvCusA's click handler writes.
        when (TrackerSettings.getEnvironment()) {
            -7 -> requireBinding().tvCusC.setTextColor(Util.getColor(R.color.colorFFA128))
            -6 -> requireBinding().tvCusB.setTextColor(Util.getColor(R.color.colorFFA128))
            -5 -> requireBinding().tvCusA.setTextColor(Util.getColor(R.color.colorFFA128))
            -4 -> requireBinding().tvCus.setTextColor(Util.getColor(R.color.colorFFA128))
            -3 -> requireBinding().tvPre.setTextColor(Util.getColor(R.color.colorFFA128))
            -2 -> requireBinding().tvDev.setTextColor(Util.getColor(R.color.colorFFA128))
            -1 -> requireBinding().tvTest.setTextColor(Util.getColor(R.color.colorFFA128))
            0 -> requireBinding().tvProd.setTextColor(Util.getColor(R.color.colorFFA128))
        }
    }

    /**
     * Throws NullPointerException when called before onCreateView or after onDestroyView.
     */
    fun requireBinding(): DialogSwitchEnvironmentBinding = binding!!

    /**
     * Holds an explicit fragment reference so the Pop confirm callback can reach the private
     * scheduleRestart.
     */
    private class DomainInputCallback(private val fragment: SwitchEnvironmentDialogFragment) : Pop.OnConfirmListener {
        override fun onConfirm(data: String) {
            // 保存用户输入的地址
            Util.saveString("environment_ip", data, "environment_ip")
            TrackerSettings.setEnvironment(-4)
            fragment.scheduleRestart()
        }
    }

    private fun scheduleRestart() {
        // The token is cleared at once while the relaunch waits 1000 ms on the main looper; the
        // Handler is not tied to the view, so the restart still runs if the dialog is dismissed in
        // that second.
        TokenManager.clear()
        Handler(Looper.getMainLooper()).postDelayed({
            restartApp()
        }, 1000)
    }
}
