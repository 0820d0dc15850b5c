/*
 * A settings screen that connects each row of an inflated view binding to another screen or
 * action, shows the app version, clears the cache with a short progress state, and runs a guarded
 * logout. onCreate sets the content view, then runs setupViews, then fills in the cache size. The
 * cache-clear click and onDestroy share one main-thread handler and runnable, so any pending reset
 * is cancelled when the screen is destroyed. Logout is refused during a call or a room, and
 * otherwise asks for confirmation before the token is cleared.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.base.ThemeSettings
import app.cache.CacheManager
import app.call.CallState
import app.config.EnvironmentInfo
import app.config.TimeFormat
import app.databinding.ActivitySettingsFunctionBinding
import app.dialog.CommonDialog
import app.room.RoomState
import app.user.TokenManager
import app.track.ClickTracker
import app.config.ConfigManager
import com.hiquan.R
import zyx.unico.sdk.main.home.TeensSetPwdActivity
import zyx.unico.sdk.main.personal.settings.pullblack.BlockFunction2ListActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class SettingsFunctionActivity: BaseActivity() {
    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsFunctionActivity::class.java))
        }
    }

    override fun isStatusBarEnabled(): Boolean = true

    override fun isImmersive(): Boolean = true

    override fun isLightStatusBar(): Boolean = false


    /**
     * Lazy inflation creates the views on first use in onCreate, and every later access reuses
     * this same instance.
     */
    private val binding by lazy { ActivitySettingsFunctionBinding.inflate(layoutInflater) }
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Runs one second after a cache clear to swap the spinner for the cleared icon. tvCacheSize is
     * never shown again on this screen.
     */
    private val resetRunnable = Runnable {
        binding.progressCache.visibility = View.GONE
        binding.iconCleared.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // 设置整体背景色为白色
        binding.layoutRoot.setBackgroundColor(Color.WHITE)
        
        // 更新版本号
        if (ThemeSettings.isShowBuildInfo()) {
            // When build info is enabled, a fixed revision tag and a fixed build time are added,
            // formatted as yy/MM/dd HH:mm. Otherwise only the version name is shown.
            binding.tvVersion.text = "版本号：${EnvironmentInfo.versionName()} a0cf898 (${TimeFormat.format(1697535946587L, "yy/MM/dd HH:mm")})"
        } else {
            binding.tvVersion.text = "版本号：${EnvironmentInfo.versionName()}"
        }
        
        // 防骚扰
        binding.conSettingFangSaoRao.visibility = View.VISIBLE
        binding.conSettingFangSaoRao.debounceClick { AntiHarassmentActivity.start(it.context) }
        
        // 用户协议
        binding.conSettingUserXieYi.debounceClick { UserProtocolActivity.start(it.context) }
        
        // 黑名单
        binding.conSettingBlackList.debounceClick { BlockFunction2ListActivity.start(this) }
        
        // 退出登录
        binding.txtSettingExit.debounceClick { logout() }
        
        // 账户安全
        binding.conSettingAccount.debounceClick { AccountSecurityActivity.launch(it.context) }

        // 权限管理
        binding.conSettingPermission.debounceClick { PermissionManagerActivity.start(it.context) }
        
        // 清理缓存
        binding.conSettingClear.debounceClick {
            // Hiding both the size and the cleared icon before showing the spinner resets the row
            // on repeated clicks.
            binding.tvCacheSize.visibility = View.GONE
            binding.iconCleared.visibility = View.GONE
            binding.progressCache.visibility = View.VISIBLE

            CacheManager.clear(this)

            // The reset is posted on a fixed one-second delay rather than on any completion signal
            // from clear. Each click posts another runnable, and all of them end in the same
            // state.
            handler.postDelayed(resetRunnable, 1000L)
        }
        
        // 青少年模式
        binding.conSettingTeens.debounceClick { TeensSetPwdActivity.start(it.context, 1) }

        // 版本更新
        binding.conSettingVersionUpdate.debounceClick { ConfigManager.instance.setUpdateCheck(true) }
    }

    private fun logout() {
        // Being in a call is checked before being in a room. Either case shows a toast and returns
        // before the dialog is built.
        if (CallState.isInCall()) {
            Util.showToast("您正在通话中...")
            return
        }
        if (RoomState.isInRoom()) {
            Util.showToast("您正在房间内...")
            return
        }
        CommonDialog.Builder(this).setMessage("确定要退出登录吗？")
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, i ->
                ClickTracker.trackDialogClick(dialogInterface, i)
            }
            .setPositiveButton(getString(R.string.sure)) { dialogInterface, i ->
                ClickTracker.trackDialogClick(dialogInterface, i)
                // The server logout is requested only when a token exists. The local token is
                // cleared in every case, and the screen finishes without waiting for the request.
                if (TokenManager.getToken().isNotEmpty()) {
                    AccountManager.getInstance(this).logout(ApiCallback())
                }
                TokenManager.clear()

                finish()
            }.create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 去除底部虚拟导航栏分割线
        window.navigationBarColor = Util.parseColor("#FAFAFA")
        // navigationBarDividerColor exists only from API 28 (P) onward, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = Util.parseColor("#FAFAFA")
        }

        setContentView(binding.root)

        setupViews()

        // The size text is read once at creation and is not refreshed after a clear.
        binding.tvCacheSize.text = CacheManager.cacheSize(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending reset so it cannot touch the views after the screen is destroyed.
        handler.removeCallbacks(resetRunnable)
    }
}
