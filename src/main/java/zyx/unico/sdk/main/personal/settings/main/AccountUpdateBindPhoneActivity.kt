/*
 * Shows the signed-in user's bound phone number in masked form and opens the verification screen
 * when the confirm button is tapped. The label and the phone field are refreshed each time the
 * observed user info emits.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.annotation.SuppressLint
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.AccountUpdateBindPhoneBinding
import app.dialog.maskPhone
import app.recharge.RechargeManager
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class AccountUpdateBindPhoneActivity : BaseActivity() {
    private val binding by lazy { AccountUpdateBindPhoneBinding.inflate(layoutInflater) }
    /**
     * Holds the unmasked number from the latest user info. It stays null until the observer fires,
     * and in that case null is what gets passed on.
     */
    private var phone: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.imgSettingAccountBack.debounceClick { finish() }
        binding.txtSettingUpdatePhoneSure.debounceClick {
            AccountUpdateBindPhoneValActivity.start(this, phone)
        }
        RechargeManager.userInfo().observe(this) { user ->
            phone = user?.phone
            binding.txtCurrentPhone.text = "已绑定手机号码：${maskPhone(user?.phone ?: "")}"
        }
    }

    companion object
}
