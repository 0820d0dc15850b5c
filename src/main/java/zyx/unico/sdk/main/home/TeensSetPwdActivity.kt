/*
 * Asks for the teen-mode password and sends it, with the mode, to setTeensPassword. The confirm
 * button stays off until the field holds exactly four characters. A successful reply shows a toast
 * and closes the screen.
 */
package zyx.unico.sdk.main.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.config.SimpleTextWatcher
import app.databinding.TeensSetPwdBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/**
 * Teen mode's password: [start] with mode 1 sets a 4-digit password and turns teen mode on;
 * mode 2 takes the password and turns it off.
 */
class TeensSetPwdActivity : BaseActivity() {

    companion object {
        fun start(context: Context, mode: Int) {
            context.startActivity(Intent(context, TeensSetPwdActivity::class.java).putExtra("mode", mode))
        }
    }

    private val binding by lazy { TeensSetPwdBinding.inflate(layoutInflater) }
    /**
     * A missing extra counts as 1, and the texts below treat any mode other than 1 as turning teen
     * mode off.
     */
    private val mode by lazy { intent.getIntExtra("mode", 1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.pwdHint.text = if (mode == 1) "请设置4位数字密码，开启青少年模式" else "请输入密码，关闭青少年模式"
        binding.pwdEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding.confirm.isEnabled = s.length == 4
            }
        })
        // The watcher fires only on edits, so the button must start disabled here; typing 123
        // keeps it off, and 1234 turns it on.
        binding.confirm.isEnabled = false
        binding.confirm.debounceClick {
            AccountManager.getInstance(this).setTeensPassword(mode, binding.pwdEdit.text.toString(), object : ApiCallback<Any?>() {
                override fun onSuccess(data: Any?) {
                    Util.showToast(if (mode == 1) "青少年模式已开启" else "青少年模式已关闭")
                    finish()
                }
            })
        }
    }
}
