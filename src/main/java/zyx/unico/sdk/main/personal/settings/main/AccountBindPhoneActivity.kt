/*
 * Screen for binding a phone number: the user types an 11-character number, asks for an SMS code,
 * then submits both. Text watchers on both fields call refreshButtons, which sets whether each
 * button is enabled and how it looks. getVCode shows a loading dialog and sends the SMS request.
 * On success, BindPhoneCallback calls onSmsCodeSent, which starts a 60-second countdown driven by
 * a main-looper Handler that posts itself every second. The canBack extra decides whether back and
 * the back key work, or whether logout is the only way out.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.View
import app.base.BaseActivity
import app.config.SimpleTextWatcher
import app.databinding.AccountBindPhoneBinding
import app.loading.LoadingDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.recharge.RechargeManager
import app.user.TokenManager
import com.hiquan.R
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class AccountBindPhoneActivity : BaseActivity() {
    companion object {
        /**
         * Does nothing when context is null; if the extra is never set, isCanBack reads false.
         */
        fun launch(context: Context?, canBack: Boolean) {
            context ?: return
            Intent(context, AccountBindPhoneActivity::class.java).apply {
                this.putExtra("canBack", canBack)
            }.also {
                context.startActivity(it)
            }
        }
    }

    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    private var countdown = 0

    private val binding by lazy {
        AccountBindPhoneBinding.inflate(layoutInflater)
    }

    private val isCanBack: Boolean by lazy {
        intent.getBooleanExtra("canBack", false)
    }

    private val MSG_COUNTDOWN = 224

    // 倒计时，每秒一次
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MSG_COUNTDOWN) {
            // Clearing pending ticks first keeps at most one tick queued, so a second start cannot
            // make the countdown run faster.
            msg.target.removeMessages(MSG_COUNTDOWN)
            // The first tick comes right away and turns 60 into 59, then one tick a second shows
            // 58s down to 1s; the tick that reaches 0 calls resetUIStatus, about 59 seconds after
            // sending.
            countdown --

            if (countdown > 0) {
                binding.countdownText.text = "${countdown}s"
                msg.target.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000)
            } else {
                resetUIStatus()
            }
        }
        true
    }

    private val textWatchers = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            refreshButtons()
        }
    }

    private fun setupViews() {
        if (isCanBack) {
            binding.back.debounceClick {
                finish()
            }
            binding.back.visibility = View.VISIBLE
            binding.logout.visibility = View.GONE
        } else {
            // With no back button, logout is the only exit, because onBackPressed also ignores the
            // back key.
            binding.back.setOnClickListener(null)
            binding.back.visibility = View.INVISIBLE
            binding.logout.visibility = View.VISIBLE
        }
        binding.logout.debounceClick {
            TokenManager.clear()
        }
        binding.confirm.debounceClick {
            bindPhone()
        }
        binding.tvGetCode.debounceClick {
            getVCode()
        }
        binding.codeEdit.addTextChangedListener(textWatchers)
        binding.phoneEdit.addTextChangedListener(textWatchers)

        refreshButtons()
    }

    private fun refreshButtons() {
        // 获取验证码按钮
        val isPhoneValid = binding.phoneEdit.text.length == 11 // 是否符合手机号的格式
        binding.tvGetCode.apply {
            this.setBackgroundResource(
                if (isPhoneValid) R.drawable.ripple_red_button
                else R.drawable.shape_login_code_button
            )
            this.isEnabled = isPhoneValid
            this.setTextColor(if (isPhoneValid) 0xFFFFFFFF.toInt() else 0xFFC2C2C2.toInt())
        }

        // 登录按钮
        val hasCode = binding.codeEdit.text.isNotEmpty() // 是否有验证码
        binding.confirm.apply {
            this.setBackgroundResource(
                if (hasCode.not()) R.drawable.shape_login_button_disable
                else R.drawable.ripple_red_button
            )
            // Confirm is enabled by any non-empty code whatever the phone field holds; only its
            // text colour also needs a valid phone.
            this.isEnabled = hasCode
            this.setTextColor(if (isPhoneValid && hasCode) 0xFFFFFFFF.toInt() else 0xFF939393.toInt())
        }
    }

    /**
     * Runs both when the countdown ends and in onDestroy; removing queued ticks stops the handler
     * from updating views after the screen is gone.
     */
    private fun resetUIStatus() {
        binding.tvGetCode.visibility = View.VISIBLE
        binding.countdownText.visibility = View.GONE
        countdown = 0
        handler.removeMessages(MSG_COUNTDOWN)
    }

    private fun getVCode() {
        ViewUtils.hideKeyboard(this)
        val phone = binding.phoneEdit.text.toString()
        if (phone.isEmpty()) {
            return
        }
        if (phone.length != 11) {
            return
        }
        // A request is refused while a countdown runs, so a second code cannot be asked for within
        // the 60 seconds.
        if (countdown > 0) {
            return
        }
        val loadingDialog = LoadingDialog.LoadingDialogBuilder(this).build().apply {
            this.show()
        }
        // The country code is always 86 on this screen.
        val countryCode = "86"
        AccountManager.getInstance(this).sendSmsCode(phone, countryCode, 4, BindPhoneCallback(loadingDialog, this))
    }

    private fun bindPhone() {
        ViewUtils.hideKeyboard(this)
        val phone = binding.phoneEdit.text.toString()
        val code = binding.codeEdit.text.toString()
        // Neither value is checked here; the screen closes only when RechargeManager calls back.
        RechargeManager.bindPhone(phone, code, this) {
            finish()
        }
    }

    private fun onSmsCodeSent() {
        Util.showToast(R.string.verfication_code_success)
        // INVISIBLE keeps the button's space in the layout; its new label shows once resetUIStatus
        // makes it visible again.
        binding.tvGetCode.visibility = View.INVISIBLE
        binding.tvGetCode.text = "重新获取"
        binding.countdownText.visibility = View.VISIBLE
        binding.countdownText.text = "60s"
        startCountdown()
    }

    private fun startCountdown() {
        countdown = 60
        handler.removeMessages(MSG_COUNTDOWN)
        // Clears any queued tick, then sends the first one at once rather than after a second.
        handler.sendEmptyMessage(MSG_COUNTDOWN)
    }

    override fun onBackPressed() {
        if (isCanBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        ViewUtils.getFitsSysPaddingData().observe(this) {
            // Each side gets half of the observed value as padding, e.g. 48 gives 24 on every
            // side.
            binding.fitsSys.setPadding(it/2,it/2,it/2,it/2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetUIStatus()
    }

    /**
     * Holds the activity until the request finishes. On failure only the base handling runs and
     * the dialog closes, so no countdown starts and the user can ask again.
     */
    class BindPhoneCallback(private val loadingDialog: LoadingDialog, private val activity: AccountBindPhoneActivity) : ApiCallback<Any>() {
        override fun onSuccess(data: Any?) {
            loadingDialog.dismiss()
            activity.onSmsCodeSent()
        }

        override fun onFailure(throwable: Throwable) {
            super.onFailure(throwable)
            loadingDialog.dismiss()
        }
    }
}
