/*
 * Collects a real name and a 15- or 18-character ID number and submits them for real-name
 * verification through RechargeManager. updateSubmitState re-runs on every text change and enables
 * the confirm button only when the name is non-empty and the trimmed ID has a valid length. On
 * confirm, the ID is checked with IdCardValidator before submitVerify sends it. The page closes
 * when RechargeManager.verifyDone emits a non-null result, and it shows the remaining attempts
 * from verifyInfo. The back key does nothing, so leaving is only through verification or logout.
 */
package zyx.unico.sdk.main.personal.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.hiquan.R
import app.config.Analytics
import app.config.IdCardValidator
import app.config.SimpleTextWatcher
import app.base.BaseActivity
import app.databinding.RealNameAuthBinding
import app.track.ClickTracker
import app.user.TokenManager
import app.recharge.RechargeManager
import zyx.unico.sdk.bean.UserStreamVerifyInfo
import zyx.unico.sdk.main.personal.newguide.GirlNewGuideEnterView
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

/**
 * 实名认证页
 */
class RealNameAuthActivity : BaseActivity() {

    private val binding: RealNameAuthBinding by lazy { RealNameAuthBinding.inflate(layoutInflater) }

    override val isBackEnabled: Boolean = true
    override val isExitEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.track("pageAuth", "")
        setContentView(binding.root)
        binding.backButton.setOnClickListener {
            ClickTracker.trackClick(it)
            ViewUtils.hideKeyboard(this)
        }
        binding.toolbar.binding.back.visibility = View.GONE
        bindClicks()
        updateSubmitState()
        // Any non-null result closes the page, whatever its content.
        RechargeManager.verifyDone.observe(this) { result ->
            if (result != null) finish()
        }
        RechargeManager.verifyInfo.observe(this) { info ->
            updateVerifyInfo(info)
        }
        // This runs after both observers are attached, so whatever the refresh produces reaches
        // them.
        RechargeManager.refresh()
    }

    override fun onBackPressed() {
        // 禁用返回键
    }

    private fun bindClicks() {
        with(ViewUtils) {
            binding.logout.debounceClick { TokenManager.clear() }
            binding.confirm.debounceClick {
                val idCard = binding.editIdCard.text.toString().trim()
                // Other lengths skip both checks. The button is already disabled for them by
                // updateSubmitState.
                if (idCard.length == 15 && !IdCardValidator.isValid15(idCard)) {
                    Util.showToast(R.string.id_card_error_hint)
                    return@debounceClick
                }
                if (idCard.length == 18 && !IdCardValidator.isValid18(idCard)) {
                    Util.showToast(R.string.id_card_error_hint)
                    return@debounceClick
                }
                submitVerify()
            }
        }
        binding.editNickname.addTextChangedListener(textWatcher)
        binding.editIdCard.addTextChangedListener(textWatcher)
    }

    /**
     * This property is set when the object is constructed, before onCreate runs bindClicks, so the
     * watcher exists when it is added.
     */
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) = updateSubmitState()
    }

    private fun updateSubmitState() {
        // The name is not trimmed, so a name of only spaces counts as filled, while the ID check
        // below trims.
        val nameEmpty = binding.editNickname.text.isEmpty()
        val idValid = binding.editIdCard.text.toString().isValidIdCard()
        binding.confirm.setBackgroundResource(
            if (nameEmpty || !idValid) R.drawable.shape_login_button_disable else R.drawable.ripple_red_button
        )
        binding.confirm.isEnabled = !nameEmpty && idValid
        binding.confirm.setTextColor(if (nameEmpty || !idValid) 0xFF939393.toInt() else 0xFFFFFFFF.toInt())
    }

    private fun String.isValidIdCard(): Boolean = trim().let { it.length == 15 || it.length == 18 }

    private fun updateVerifyInfo(info: UserStreamVerifyInfo?) {
        // 显示剩余次数，至少为 0
        val remaining = info?.verifyNumber ?: 5
        binding.remainingCount.text = getString(R.string._left_count, maxOf(0, remaining))
    }

    private fun submitVerify() {
        ViewUtils.hideKeyboard(this)
        val name = binding.editNickname.text.toString().trim()
        val idCard = binding.editIdCard.text.toString().trim()
        RechargeManager.submitRealName(name, idCard, "")
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish and replaces the debounced confirm handler with nothing, so
        // the button stops submitting.
        binding.confirm.setOnClickListener(null)
        binding.editNickname.removeTextChangedListener(textWatcher)
        binding.editIdCard.removeTextChangedListener(textWatcher)
        GirlNewGuideEnterView.reset()
    }

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, RealNameAuthActivity::class.java))
        }
    }
}
