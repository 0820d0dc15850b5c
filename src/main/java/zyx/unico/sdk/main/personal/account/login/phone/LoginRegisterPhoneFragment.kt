/*
 * Drives a two-step SMS login screen: the user enters a phone number and asks for a code, then
 * enters that code and logs in. updateButtons switches the UI between the two steps from codeSent
 * and the input lengths; the text watchers and a successful code request call it again. A
 * main-looper handler runs the resend countdown, the loading timeout and a delayed re-enable of
 * the confirm button, and resetState cancels all three. codeSent and countdownSeconds survive
 * recreation through the saved-state bundle, while the agreement checkbox starts unchecked on
 * every view creation.
 */
package zyx.unico.sdk.main.personal.account.login.phone

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.LoginManager
import app.api.AccountManager
import app.api.ApiCallback
import app.api.loginBySms
import app.base.ThemeSettings
import app.databinding.FragmentLoginRegisterPhoneBinding
import app.dialog.EnvironmentPrompt
import app.dialog.LoginConfirmDialog
import app.track.ClickTracker
import app.config.Analytics
import app.config.SimpleTextWatcher
import app.loading.LoadingDialog
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.basic.api.ServerException
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.main.WebJSActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class LoginRegisterPhoneFragment : PureBaseFragment() {

    private var _binding: FragmentLoginRegisterPhoneBinding? = null
    /**
     * Throws if read before onCreateView has inflated the binding; _binding is never set back to
     * null, so later view creations reuse the same hierarchy.
     */
    private val binding: FragmentLoginRegisterPhoneBinding get() = _binding!!

    /**
     * Built lazily on first use, after the binding exists; these are the code-step views that
     * updateButtons hides or shows.
     */
    private val inputViews by lazy {
        arrayOf<View>(
            binding.etCode,     // 验证码输入框
            binding.codeArea,
            binding.tvResend    // 重新发送
        )
    }

    /**
     * The initial true is overwritten with false in onViewCreated before any UI reads it.
     */
    private var agreementChecked = true  // 用户协议选中状态
    private var codeSent = false    // 验证码是否已发送
    /**
     * 0 means no countdown is running and the get-code button is shown; a request for a new code
     * is refused while it is above 0.
     */
    private var countdownSeconds = 0     // 发送短信倒计时


    /**
     * 验证码输入框监听
     */
    private val codeWatcher = object : SimpleTextWatcher() {
        // Both watchers recompute button state on every edit, so enabling follows the typed
        // lengths.
        override fun afterTextChanged(s: Editable) {
            updateButtons()
        }
    }
    /**
     * 手机号输入框监听
     */
    private val phoneWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            updateButtons()
        }
    }


    /**
     * 消息码
     */
    private val MSG_ENABLE_BUTTON = 208 // 启用登录按钮消息码
    private val MSG_COUNTDOWN = 207     // 重新发送倒计时消息码
    private val MSG_HIDE_LOADING = 206  // 登录超时消息码
    /**
     * Runs on the main thread; returning true means the Handler's own handleMessage is never
     * reached.
     */
    @SuppressLint("SetTextI18n")
    private val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            MSG_HIDE_LOADING -> {
                // Dropping other queued copies of the same code leaves only the one being handled.
                it.target.removeMessages(MSG_HIDE_LOADING)
                binding.loading.visibility = View.GONE
            }
            MSG_COUNTDOWN -> {
                it.target.removeMessages(MSG_COUNTDOWN)
                // startCountdown sets 60 and posts at once, so the first tick shows 59s, replacing
                // the 60s text; after 59 more one-second ticks the value reaches 0 and the
                // get-code button returns.
                countdownSeconds -= 1
                if (countdownSeconds > 0) {
                    binding.tvResend.text = "重新发送($countdownSeconds" + "s)"
                    it.target.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L)

                } else {
                    // codeSent stays true, so the screen remains in the code-entry step with only
                    // the resend state cleared.
                    resetState()
                }
            }
            // Restores the confirm button three seconds after a successful login dimmed it to 0.7.
            MSG_ENABLE_BUTTON -> {
                binding.confirm.isEnabled = true
                binding.confirm.alpha = 1f
            }
        }
        true
    }

    companion object {
        fun createInstance(): LoginRegisterPhoneFragment = LoginRegisterPhoneFragment().apply { arguments = Bundle() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The saved binding is reused when the view is recreated, so its views keep their text.
        if (_binding == null) {
            _binding = FragmentLoginRegisterPhoneBinding.inflate(inflater, container, false)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        agreementChecked = false // 默认不选中
        binding.ivAgree.setImageResource(if (agreementChecked) R.mipmap.login_checked else R.mipmap.login_uncheck)
        // A recreated screen picks up the sent code's state and the countdown where they were.
        savedInstanceState?.let {
            codeSent = it.getBoolean("codeSent")
            countdownSeconds = it.getInt("countdownSeconds")
        }
        // The restored countdown resumes with a full second to the next tick; time spent during
        // recreation is not subtracted.
        if (countdownSeconds > 0) {
            binding.tvGetCode.visibility = View.INVISIBLE
            binding.tvResend.alpha = 1f
            binding.tvResend.text = "重新发送($countdownSeconds" + "s)"
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L)
        }
        updateButtons()

        // 按高度的一半设置 fitsSys 的内边距
        ViewUtils.getFitsSysPaddingData().observe(viewLifecycleOwner) {
            // Each side gets half the observed value, e.g. 48 gives 24 on all four sides.
            binding.fitsSys.setPadding(it / 2, it / 2, it / 2, it / 2)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("codeSent", codeSent)
        outState.putInt("countdownSeconds", countdownSeconds)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears pending countdown, timeout and enable messages so none fire after the view is
        // gone; the watchers go too, as setupViews adds them again to a new view.
        resetState()
        binding.etCode.removeTextChangedListener(codeWatcher)
        binding.etPhone.removeTextChangedListener(phoneWatcher)
    }

    /**
     * Also called by onDestroyView so no queued message touches views after they are gone.
     */
    private fun resetState() {
        binding.tvGetCode.visibility = View.VISIBLE
        binding.tvResend.alpha = 0f
        countdownSeconds = 0
        handler.removeMessages(MSG_COUNTDOWN)
        handler.removeMessages(MSG_HIDE_LOADING)
        handler.removeMessages(MSG_ENABLE_BUTTON)
    }

    /**
     * 设置视图相关
     */
    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        binding.agree1.text = "我已阅读并同意"
        with(ViewUtils) {
            // Tapping the background closes the soft keyboard.
            binding.root.debounceClick {
                ViewUtils.hideKeyboard(this@LoginRegisterPhoneFragment)
            }
            binding.back.debounceClick {
                activity?.finish()
            }
            binding.confirm.debounceClick {
                // Before a code is sent the button requests one (after the agreement check);
                // afterwards it logs in with accreditType 0.
                if (codeSent) login(0) else onLoginClick()
            }
            binding.tvGetCode.debounceClick {
                requestSmsCode()
            }
            binding.agree4.debounceClick {
                WebJSActivity.start(it.context, ThemeSettings.privacyUrl(), getString(R.string.privacy_title))
            }
            binding.agree2.debounceClick {
                WebJSActivity.start(it.context, ThemeSettings.conventionUrl(), getString(R.string.txt_setting_community_convention))
            }
        }

        binding.etCode.addTextChangedListener(codeWatcher)
        binding.etPhone.addTextChangedListener(phoneWatcher)
        binding.tvTitle.setOnClickListener { EnvironmentPrompt.showIfDue(childFragmentManager) }
        binding.agreeLayout.setOnClickListener {
            toggleAgreement(it)
        }
        binding.tvResend.alpha = 0f
        // Code-step views start hidden until updateButtons shows them once codeSent is true.
        inputViews.forEach { it.visibility = View.GONE }
    }

    /**
     * 发送验证码
     */
    private fun requestSmsCode() {
        ViewUtils.hideKeyboard(this)
        // Spaces are stripped, so a 13-character field such as "123 4567 8901" becomes 11 digits
        // and passes; any other length returns silently.
        val phone = binding.etPhone.text.toString().replace(" ", "")
        if (phone.isEmpty() || phone.length != 11) return
        if (countdownSeconds > 0) return

        // The dialog is dismissed on both success and failure.
        val loadingDialog = LoadingDialog.LoadingDialogBuilder(binding.root.context).build().also { it.show() }
        AccountManager.getInstance(this).sendSmsCode(
            phone, "86", 2,
            object : ApiCallback<Any?>() {
                override fun onFailure(t: Throwable) {
                    super.onFailure(t)
                    loadingDialog.dismiss()
                }

                override fun onSuccess(data: Any?) {
                    loadingDialog.dismiss()
                    // Setting codeSent before updateButtons is what switches the screen to the
                    // code step.
                    codeSent = true
                    updateButtons()
                    onSmsCodeSent()
                }
            }
        )
    }

    /**
     * 获取登录信息并登录
     */
    private fun login(accreditType: Int) {
        ViewUtils.hideKeyboard(this)
        if (!checkAgreement()) return
        // The visible loading view guards against a second request; after the 10-second timeout
        // hides it, another tap can send again.
        if (binding.loading.visibility == View.VISIBLE) return

        val phone = binding.etPhone.text.toString().replace(" ", "")
        val code = binding.etCode.text.toString()
        // Phone and code are stored under these keys before the request, whatever its outcome.
        Util.saveString("sp_login_phone", phone)
        Util.saveString("sp_login_sms_code", code)
        binding.loading.visibility = View.VISIBLE
        binding.confirm.isEnabled = false
        startLoginTimeout()
        AccountManager.getInstance(this).loginBySms(phone, code, accreditType, callback = object : ApiCallback<LoginDataBean>() {
            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                binding.confirm.isEnabled = true
                binding.loading.visibility = View.GONE
                // Only a ServerException with code 4022 shows the confirm dialog, whose accept
                // retries with accreditType 1; other failures just restore the button and hide
                // loading.
                if (t is ServerException && t.code == 4022) {
                    LoginConfirmDialog.show(t.message) { login(1) }
                }
            }

            override fun onSuccess(s: LoginDataBean) {
                Analytics.track("pageLoginTypePhoneSuccess", "")
                // The confirm button stays disabled and dimmed until MSG_ENABLE_BUTTON fires three
                // seconds later.
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, 3000L)
                binding.confirm.alpha = 0.7f
                binding.loading.visibility = View.GONE
                LoginManager.onLoginSuccess(s)
            }
        })
    }

    /**
     * 验证码发送后
     */
    @SuppressLint("SetTextI18n")
    private fun onSmsCodeSent() {
        Util.showToast(R.string.verfication_code_success)
        binding.tvGetCode.visibility = View.INVISIBLE
        binding.tvGetCode.text = "重新获取"
        binding.tvResend.visibility = View.VISIBLE
        binding.tvResend.alpha = 1f
        binding.tvResend.text = "重新发送(60s)"
        startCountdown()
    }

    /**
     * 重新发送倒计时
     */
    private fun startCountdown() {
        countdownSeconds = 60
        // Removing a pending tick first keeps a single chain, so the count never drops twice per
        // second.
        handler.removeMessages(MSG_COUNTDOWN)
        handler.sendEmptyMessage(MSG_COUNTDOWN)
    }

    /**
     * 登录中超时后隐藏加载
     */
    private fun startLoginTimeout() {
        handler.removeMessages(MSG_HIDE_LOADING)
        // The timeout only hides the loading view; the confirm button stays disabled until a login
        // callback runs.
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 10000L)
    }

    /**
     * 登录点击
     */
    private fun onLoginClick() {
        ViewUtils.hideKeyboard(this)
        if (!checkAgreement()) return
        requestSmsCode()
    }

    /**
     * 是否同意协议
     */
    private fun checkAgreement(): Boolean {
        // Shows the agreement tip toast and blocks both code requests and login while unchecked.
        return if (!agreementChecked) {
            Util.showToast(R.string.login_agree_tip)
            false
        } else true
    }

    /**
     * 根据输入状态更新按钮
     */
    private fun updateButtons() {
        // Counts the formatted text with its spaces, so 13 characters here matches the 11 digits
        // requestSmsCode checks.
        val phoneInputOk = binding.etPhone.text?.length == 13
        val codeInputOk = binding.etCode.text.isNotEmpty()

        // 设置验证码按钮
        binding.tvGetCode.setBackgroundResource(if (phoneInputOk) R.drawable.ripple_red_button else R.drawable.shape_login_code_button)
        binding.tvGetCode.isEnabled = phoneInputOk
        binding.tvGetCode.setTextColor(if (phoneInputOk) Color.WHITE else 0xff999999.toInt())

        if (!codeSent) {
            // 手机号登录状态
            inputViews.forEach { it.visibility = View.GONE }
            binding.confirm.isEnabled = phoneInputOk
            binding.confirm.text = "获取短信验证码"
            binding.tvTitle.text = "短信登录"
            binding.confirm.setBackgroundResource(if (phoneInputOk) R.drawable.ripple_red_button else R.drawable.login_button_disable)
            binding.confirm.isEnabled = phoneInputOk
            binding.confirm.setTextColor(if (phoneInputOk) Color.WHITE else 0xff999999.toInt())
        } else {
            // 验证码登录状态
            inputViews.forEach { it.visibility = View.VISIBLE }
            // In the code step any non-empty code enables login; the background and text colour
            // set in the phone step are left unchanged.
            binding.confirm.isEnabled = codeInputOk
            binding.confirm.text = "登录"
            binding.tvTitle.text = "请输入验证码"
        }
    }


    /**
     * 切换用户协议选中状态
     */
    private fun toggleAgreement(v: View) {
        ClickTracker.trackClick(v)
        agreementChecked = !agreementChecked
        // The icon is redrawn from the new state so it always matches agreementChecked after a
        // tap.
        binding.ivAgree.setImageResource(if (agreementChecked) R.mipmap.login_checked else R.mipmap.login_uncheck)
    }
}
