package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.databinding.AntiHarassmentBinding
import app.recharge.RechargeManager

/** Anti-harassment: one switch, kept on the server, that holds back messages and calls from strangers. */
class AntiHarassmentActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, AntiHarassmentActivity::class.java))
        }
    }

    private val binding by lazy { AntiHarassmentBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        RechargeManager.userInfo().observe(this) { user ->
            binding.antiHarassmentSwitch.setOnCheckedChangeListener(null)
            binding.antiHarassmentSwitch.isChecked = user?.antiHarassment == 1
            binding.antiHarassmentSwitch.setOnCheckedChangeListener { button, checked ->
                AccountManager.getInstance(this).setAntiHarassment(checked, object : ApiCallback<Any?>() {
                    override fun onFailure(t: Throwable) {
                        super.onFailure(t)
                        button.isChecked = !checked
                    }
                })
            }
        }
    }
}
