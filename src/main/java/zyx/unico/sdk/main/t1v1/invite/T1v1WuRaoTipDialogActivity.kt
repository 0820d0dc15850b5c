/*
 * Shows a centred, full-width dialog-style tip with two buttons and fades its card in 400 ms after
 * creation. The delay runs through a main-looper Handler message that onDestroy withdraws. The
 * cancel button logs an analytics event, fades the card and finishes. The confirm button logs a
 * different event, opens AntiHarassmentActivity from the app's current activity and finishes.
 * Launcher.launch starts it and does nothing for a null context.
 */
package zyx.unico.sdk.main.t1v1.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import app.config.Analytics
import app.core.AppContext
import app.base.BaseActivity
import app.config.AppInitializer
import app.databinding.WuRaoTipBinding

import zyx.unico.sdk.main.personal.settings.main.AntiHarassmentActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class T1v1WuRaoTipDialogActivity: BaseActivity() {

    /**
     * Inflated with no parent on first use; setContentView attaches its root.
     */
    private val binding by lazy { WuRaoTipBinding.inflate(android.view.LayoutInflater.from(this)) }

    private val animMessageWhat = 100
    // Pops the tip card in once the delayed message arrives
    private val animHandler = Handler(Looper.getMainLooper()) { message ->
        message.target.removeMessages(animMessageWhat)
        if (message.what == animMessageWhat) {
            binding.tipCard.scaleX = 0.4f
            binding.tipCard.scaleY = 0.4f
            binding.tipCard.alpha = 0f
            binding.tipCard.animate().scaleY(1f).scaleX(1f).alpha(1f).setDuration(300).start()
        }
        // Returning true marks every message as handled here.
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.init(this)
        super.onCreate(savedInstanceState)
        window.setGravity(android.view.Gravity.CENTER)
        // Window attributes are read, changed and assigned back, because only the reassignment
        // applies them.
        val params = window.attributes
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // Passing 0 turns off the window's own animation, leaving the card's scale and fade as the
        // only entry effect.
        window.setWindowAnimations(0)
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close.
        setFinishOnTouchOutside(false)

        setContentView(binding.root)

        binding.title.text = "不想收到视频弹窗？"
        binding.title.visibility = android.view.View.VISIBLE
        binding.message.text = "可以在【设置】中，拒绝视频通知。"
        binding.cancel.text = "取消"
        binding.confirm.text = "去设置"
        binding.cancel.debounceClick {
            Analytics.track("callRefuseRemindWuRaoNo", "")
            binding.tipCard.animate().alpha(0f).setDuration(300).start()
            finish()
        }

        binding.confirm.debounceClick {
            Analytics.track("callRefuseRemindWuRaoYes", "")
            binding.tipCard.animate().alpha(0f).setDuration(300).start()
            AntiHarassmentActivity.start(AppContext.get().currentActivity())
            finish()
        }

        startEntryAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both the running animation and the pending pop-in, so nothing touches the views
        // after destroy.
        binding.tipCard.animate().cancel()
        animHandler.removeMessages(animMessageWhat)
    }

    private fun startEntryAnimation() {
        // The card stays hidden until the handler fires 400 ms later, then grows from 0.4 to full
        // size over 300 ms, so it is fully shown about 700 ms in.
        binding.tipCard.alpha = 0f
        animHandler.sendEmptyMessageDelayed(animMessageWhat, 400L)
    }

    override fun onBackPressed() {
        // Back is ignored; the tip closes only through its buttons
    }

    companion object Launcher {
        fun launch(context: Context?) {
            context ?: return
            val intent = Intent(context, T1v1WuRaoTipDialogActivity::class.java)
            context.startActivity(intent)
        }
    }
}
