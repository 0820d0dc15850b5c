/*
 * Shows a full-screen, non-cancelable countdown to the gift's hyGiftTime and offers a route to
 * recharging. After show fills in the title and the time, a main-looper Handler posts one message
 * id every second. Each tick recomputes the time left, redraws hours, minutes and seconds, and
 * schedules the next tick until the deadline passes. At that point it refreshes RechargeManager
 * and dismisses. Both dismiss and detaching from the window drop pending ticks, so the chain ends
 * however the dialog goes away.
 */
package app.gift

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.text.HtmlCompat
import app.core.AppContext
import app.databinding.GiftDialogBinding
import app.dialog.BaseDialog
import app.recharge.RechargeManager
import com.hiquan.R
import zyx.unico.sdk.bean.HyGiftBean
import zyx.unico.sdk.main.wallet.QuickRechargeActivity
import zyx.unico.sdk.main.wallet.recharge.RechargeActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * 礼品倒计时弹窗，展示礼物预告，倒计时结束时刷新充值状态并关闭弹窗。
 * 通过 Handler 实时倒计时更新剩余时间。
 *
 * @param context 启动上下文
 * @param hyGiftBean 礼物数据对象
 */
class GiftCountdownDialog(context: Context, val hyGiftBean: HyGiftBean) :
    BaseDialog(context, 0) {

    /** 布局绑定 */
    val binding = GiftDialogBinding.inflate(LayoutInflater.from(context))

    /** 定时消息ID */
    val tickMessageId = 10002

    /** 剩余毫秒数 */
    var remainingMillis: Long = 0

    /** 天数 */
    var days: Long = 0

    /** 小时数 */
    var hours: Long = 0

    /** 分钟数 */
    var minutes: Long = 0

    /** 秒数 */
    var seconds: Long = 0

    /** 时钟消息处理器 */
    val tickHandler = Handler(Looper.getMainLooper()) { msg -> handleTick(msg) }

    /**
     * 倒计时时钟回调，每秒更新一次显示，到期时刷新充值状态并关闭弹窗。
     */
    private fun handleTick(msg: Message): Boolean {
        // Clearing every queued message with this what before acting keeps at most one tick
        // pending, even if show ran more than once.
        msg.target.removeMessages(msg.what)
        if (msg.what != tickMessageId) return true
        // hyGiftTime is compared directly with System.currentTimeMillis(), so it is read as epoch
        // milliseconds; zero or negative time left takes the expiry branch and no further tick is
        // scheduled.
        remainingMillis = hyGiftBean.hyGiftTime - System.currentTimeMillis()
        if (remainingMillis > 0) {
            updateCountdown()
            msg.target.sendEmptyMessageDelayed(tickMessageId, 1000)
        } else {
            RechargeManager.refresh()
            dismiss()
        }
        return true
    }

    /**
     * 初始化弹窗窗口样式：透明背景、全屏、居中、弹窗动画。
     */
    fun configureWindow() {
        val dialogWindow: Window? = window   // 获取弹窗窗口对象
        dialogWindow?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置透明背景
            decorView.setPadding(0, 0, 0, 0)    // 重置内边距确保全屏
            val windowParams = attributes         // 获取窗口属性参数
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT   // 宽度撑满屏幕
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT  // 高度撑满屏幕
            attributes = windowParams             // 应用窗口属性
            setGravity(Gravity.CENTER)        // 窗口居中显示
            setWindowAnimations(R.style.UniversalDialogAnimationStyle)  // 弹窗动画
            setDimAmount(0.6f)                   // 背景遮罩透明度
        }
    }

    override fun dismiss() {
        // Ticks are dropped first so a pending one cannot fire after the close; the isShowing
        // check below lets the close button, the go button and expiry all call this without a
        // second super.dismiss.
        tickHandler.removeMessages(tickMessageId)
        Util.runOnMain {
            if (isShowing) super.dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The window also goes when the host activity is destroyed without a dismiss; the ticks
        // stop then too, so they don't keep this dialog and that activity alive until expiry.
        tickHandler.removeMessages(tickMessageId)
    }

    /** 更新倒计时显示，根据剩余时间拆分为 时:分:秒 格式 */
    fun updateCountdown() {
        remainingMillis = hyGiftBean.hyGiftTime - System.currentTimeMillis()  // 计算剩余毫秒数
        // Worked example: 90,061,000 ms left gives days 1, hours 25−24=1, minutes 1501−1440−60=1,
        // seconds 90061−86400−3600−60=1; days is used only in the subtractions, so the views show
        // the hours left after whole days.
        days = remainingMillis / 86_400_000   // 毫秒转天
        hours = remainingMillis / 3_600_000 - days * 24    // 毫秒转小时（剔除天部分）
        minutes = remainingMillis / 60_000 - days * 24 * 60 - hours * 60  // 毫秒转分钟
        seconds = remainingMillis / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60  // 毫秒转秒
        binding.hoursView.text = Util.formatTime(hours)       // 更新小时显示
        binding.minutesView.text = Util.formatTime(minutes)   // 更新分钟显示
        binding.secondsView.text = Util.formatTime(seconds)   // 更新秒显示
    }

    /** 填充弹窗内容：倒计时和标题 */
    fun refreshContent() {
        updateCountdown()
        binding.titleView.text = HtmlCompat.fromHtml(hyGiftBean.hyGiftTitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    override fun show() {
        // The views are filled right after showing and the first tick comes one second later, so a
        // gift already past its time stays visible for about a second before that tick dismisses
        // it.
        super.show()
        refreshContent()
        tickHandler.sendEmptyMessageDelayed(tickMessageId, 1000)
    }

    /** 初始化弹窗：配置窗口样式、设置内容视图并绑定点击事件 */
    init {
        // Window setup runs before setContentView, and setCancelable(false) stops back presses and
        // outside taps from closing the dialog, leaving the close button, the go button or expiry
        // to end it.
        configureWindow()
        setContentView(binding.root)
        setCancelable(false)
        // 关闭按钮关闭弹窗
        binding.closeView.debounceClick { dismiss() }
        // 前往按钮跳转充值页
        binding.goButton.debounceClick { v: View ->
            if (AppContext.get().currentActivity() is RechargeActivity) {
                // When a recharge screen is already on top, the click calls into RechargeManager
                // or that quick screen instead of starting another RechargeActivity.
                RechargeManager.openRecharge(1)
            } else if (AppContext.get().currentActivity() is QuickRechargeActivity) {
                (AppContext.get().currentActivity() as QuickRechargeActivity).startRecharge("HyGiftDialog", true)
            } else {
                RechargeActivity.start(v.context, "HyGiftDialog", true)
            }
            dismiss()
        }

    }
}
