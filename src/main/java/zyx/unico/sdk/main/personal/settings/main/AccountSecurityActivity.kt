/*
 * Account security screen that shows whether a phone is bound and offers binding, changing the
 * phone, or logging out. The phone label and the phoneBound flag follow the user-info LiveData.
 * Clicking the phone row opens AccountBindPhoneActivity with back allowed when no phone is bound,
 * and otherwise asks for confirmation before the change-phone flow. Logout goes through two
 * dialogs, each going on only for result 1, and is then refused during a call or while in a room.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.dialog.LogoutSecondTipDialog
import app.dialog.LogoutTipDialog
import app.dialog.maskPhone
import app.base.BaseActivity
import app.call.CallState
import app.databinding.AccountSecurityBinding
import app.dialog.CommonDialog
import app.api.AccountManager
import app.api.ApiCallback
import app.room.RoomState
import app.track.ClickTracker
import app.recharge.RechargeManager
import app.user.TokenManager
import com.hiquan.R
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class AccountSecurityActivity : BaseActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, AccountSecurityActivity::class.java))
        }
    }

    private val binding by lazy {
        AccountSecurityBinding.inflate(layoutInflater)
    }
    /**
     * Set only by the user-info observer, so it stays false until a value arrives and a click
     * before then opens the bind screen.
     */
    private var phoneBound = false
    private val isSimpleRegister: Boolean by lazy {
        Util.getString("registerType", "userInfo") == "0"
    }

    private fun logout() {
        if (CallState.isInCall()) {
            Util.showToast("您正在通话中...")
            return
        }

        if (RoomState.isInRoom()) {
            Util.showToast("您正在房间内...")
            return
        }

        AccountManager.getInstance(this).logout(object : ApiCallback<Any>(){
            override fun onSuccess(data: Any?) {
                // Push is unbound only if a token still exists, and before TokenManager.clear
                // removes it; only success is handled, so on failure the screen stays open.
                if (TokenManager.getToken().isNotEmpty()) {
                    AccountManager.getInstance(this@AccountSecurityActivity).unbindPush(ApiCallback<Any>())
                }
                TokenManager.clear()
                this@AccountSecurityActivity.finish()
            }
        })
    }

    private fun showSecurityCheck() {
        LogoutTipDialog.Builder(this).setListener(object : LogoutTipDialog.LogoutTipListener {
            override fun onResult(type: Int?) {
                if (type == 1) {
                    showLogoutDialog()
                }
            }
        }).show()
    }

    private fun showLogoutDialog() {
        LogoutSecondTipDialog.Builder(this).setListener(object : LogoutSecondTipDialog.LogoutSecondTipListener {
            override fun onResult(type: Int?) {
                if (type == 1) {
                    logout()
                }
            }
        }).show()
    }

    private fun showChangePhoneDialog() {
        CommonDialog.Builder(this)
            .setTitle("是否更换手机号")
            .setCancelable(false)
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
            })
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                // The change-phone screen gets the current user's phone number.
                AccountUpdateBindPhoneValActivity.start(this, Util.currentUser().phone)
            })
            .create()
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Util.parseColor("#F5F5F5")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = Util.parseColor("#F5F5F5")
        }
        setContentView(binding.root)
        binding.titleBar.binding.titleRoot.setBackgroundColor(Util.getColor(R.color.transparent))
        // With register type "0" the row gets a plain translucent background instead of a ripple,
        // but it still responds to clicks.
        binding.conSettingAccountBind.setBackgroundResource(if (isSimpleRegister) R.color.translucent else R.drawable.ripple_19000000)
        binding.conSettingAccountBind.debounceClick {
            if (phoneBound.not()) {
                AccountBindPhoneActivity.launch(this, true)
            } else {
                showChangePhoneDialog()
            }
        }
        binding.conSettingAccountLogOut.debounceClick {
            showSecurityCheck()
        }
        // 手机绑定状态
        RechargeManager.userInfo().observe(this) {
            // A null user info also counts as unbound.
            if (TextUtils.isEmpty(it?.phone)) {
                binding.phoneText.text = "未绑定"
                phoneBound = false
            } else {
                phoneBound = true
                binding.phoneText.text = maskPhone(it?.phone ?: "")
            }
        }
    }
}
