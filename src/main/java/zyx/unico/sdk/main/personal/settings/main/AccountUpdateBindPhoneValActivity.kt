/*
 * Runs a two-stage phone rebinding flow on one screen. In the first stage, the intent's number is
 * shown masked in a disabled field, an SMS code is sent to it, and `bindPhone` is called with that
 * number and the code. A successful bind clears the form and enables the phone field, so the
 * second stage can take a new number, and `submit` then sends it to `RechargeManager.verifyPhone`.
 * The `isEnabled` state of the phone field is what selects the stage. A main-looper Handler counts
 * down the resend delay, and a non-zero `countdown` blocks any new send.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.View
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.config.SimpleTextWatcher
import app.databinding.AccountUpdateBindPhoneValBinding
import app.dialog.maskPhone
import app.loading.LoadingDialog
import app.recharge.RechargeManager
import com.hiquan.R
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class AccountUpdateBindPhoneValActivity : BaseActivity() {
    private val binding by lazy { AccountUpdateBindPhoneValBinding.inflate(layoutInflater) }
    private val intentPhone by lazy { intent.getStringExtra("bind_phone") }
    /**
     * Seconds left before another code may be requested. Zero means no countdown is running.
     */
    private var countdown = 0
    /**
     * Tick messages are sent and removed by this code alone, so cancelling never touches other
     * messages.
     */
    private val countdownWhat = 0xe1

    // Ticks once per second, updating the countdown label until it reaches zero
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == countdownWhat) {
            // Clearing queued ticks first keeps at most one tick pending. The first tick fires at
            // once, so a start value of 60 shows 59s straight away, and the count reaches 0 after
            // about 59 more seconds.
            msg.target.removeMessages(countdownWhat)
            countdown--
            if (countdown > 0) {
                binding.tvCountdown.text = "${countdown}s"
                msg.target.sendEmptyMessageDelayed(countdownWhat, 1000)
            } else {
                resetCountdown()
            }
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        // Each side gets half of the observed value; for example, 48 gives 24 on all four sides.
        ViewUtils.getFitsSysPaddingData().observe(this) { bottom ->
            binding.fitsSys.setPadding(bottom / 2, bottom / 2, bottom / 2, bottom / 2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending tick so the Handler does not update views after the activity is
        // destroyed.
        resetCountdown()
    }

    private fun initViews() {
        binding.back.debounceClick { finish() }
        binding.confirm.debounceClick { submit() }
        binding.tvGetCode.debounceClick { sendCode() }
        binding.etCode.addTextChangedListener(textWatcher)
        binding.etPhone.addTextChangedListener(textWatcher)
        updateButtonState()
        // This sets stage one: a masked, disabled field. The `setText` call also triggers the text
        // watcher, which refreshes the buttons.
        binding.etPhone.setText(maskPhone(intentPhone ?: ""))
        binding.etPhone.isEnabled = false
        binding.etPhone.setTextColor(Util.parseColor("#939393"))
    }

    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) = updateButtonState()
    }

    private fun updateButtonState() {
        // The send button needs exactly 11 characters. In stage one this counts the masked text,
        // not the real number.
        val hasPhone = binding.etPhone.text.length == 11
        binding.tvGetCode.setBackgroundResource(if (hasPhone) R.drawable.ripple_red_button else R.drawable.shape_login_code_button)
        binding.tvGetCode.isEnabled = hasPhone
        binding.tvGetCode.setTextColor(if (hasPhone) Color.WHITE else 0xFFC2C2C2.toInt())
        val confirm = binding.etCode.text.isNotEmpty()
        binding.confirm.setBackgroundResource(if (confirm) R.drawable.ripple_red_button else R.drawable.shape_login_button_disable)
        binding.confirm.isEnabled = confirm
        // The confirm button is enabled by the code alone, but its white text also requires a
        // valid phone length.
        binding.confirm.setTextColor(if (confirm && hasPhone) Color.WHITE else 0xFF939393.toInt())
    }

    private fun resetCountdown() {
        binding.tvGetCode.visibility = View.VISIBLE
        binding.tvCountdown.visibility = View.GONE
        countdown = 0
        handler.removeMessages(countdownWhat)
    }

    private fun sendCode() {
        ViewUtils.hideKeyboard(this)
        // In stage one the masked display is ignored and the raw intent number is sent instead.
        val phone = if (binding.etPhone.isEnabled) binding.etPhone.text.toString() else intentPhone ?: ""
        val len = phone.length
        if (len == 0) return
        if (len != 11) return
        // Requests made during a running countdown, or with a wrong length, return without any
        // message.
        if (countdown > 0) {
            return
        }
        val loading = LoadingDialog.LoadingDialogBuilder(this).build()
        loading.show()
        AccountManager.getInstance(this@AccountUpdateBindPhoneValActivity)
            .sendSmsCode(phone, "86", 4, object : ApiCallback<Any?>() {
                override fun onFailure(e: Throwable) {
                    super.onFailure(e)
                    loading.dismiss()
                }

                override fun onSuccess(result: Any?) {
                    loading.dismiss()
                    // The countdown starts only after a successful send, so a failed send leaves
                    // the button ready for a retry.
                    onCodeSent()
                }
            })
    }

    private fun submit() {
        ViewUtils.hideKeyboard(this)
        val phone = binding.etPhone.text.toString()
        val code = binding.etCode.text.toString()
        // The enabled field means stage two. There the new number is verified and the activity
        // finishes in the callback.
        if (binding.etPhone.isEnabled) {
            RechargeManager.verifyPhone(phone, code, this) { finish() }
        } else {
            bindPhone(code)
        }
    }

    private fun onCodeSent() {
        Util.showToast(R.string.verfication_code_success)
        // `INVISIBLE` keeps the button's layout space while the countdown label replaces it;
        // `resetCountdown` makes it visible again.
        binding.tvGetCode.visibility = View.INVISIBLE
        binding.tvGetCode.text = "重新获取"
        binding.tvCountdown.visibility = View.VISIBLE
        binding.tvCountdown.text = "60s"
        startCountdown()
    }

    private fun startCountdown() {
        countdown = 60
        handler.removeMessages(countdownWhat)
        handler.sendEmptyMessage(countdownWhat)
    }

    private fun bindPhone(code: String) {
        // If the intent carried no number, nothing is sent and no loading dialog is shown.
        val phone = intentPhone ?: return
        val loading = LoadingDialog.LoadingDialogBuilder(this).build()
        loading.show()
        AccountManager.getInstance(this)
            .bindPhone(phone, code, object : ApiCallback<Any?>() {
                override fun onFailure(e: Throwable) {
                    super.onFailure(e)
                    loading.dismiss()
                }

                override fun onSuccess(data: Any?) {
                    loading.dismiss()
                    binding.tvTitle.text = "绑定新的手机号"
                    binding.etPhone.text.clear()
                    binding.etCode.text.clear()
                    // Stopping the old countdown lets a code be sent to the new number right away.
                    resetCountdown()
                    updateButtonState()
                    binding.tvGetCode.text = "发送验证码"
                    binding.etPhone.isEnabled = true
                    // From here on, both `submit` and `sendCode` read the editable field instead
                    // of the intent number.
                    binding.etPhone.setTextColor(Util.parseColor("#323333"))
                }
            })
    }

    companion object {
        /**
         * The phone number travels under the `bind_phone` extra, which `intentPhone` reads back
         * and which may be null.
         */
        fun start(context: Context, phone: String?) {
            val intent = Intent(context, AccountUpdateBindPhoneValActivity::class.java)
            intent.putExtra("bind_phone", phone)
            context.startActivity(intent)
        }
    }
}
