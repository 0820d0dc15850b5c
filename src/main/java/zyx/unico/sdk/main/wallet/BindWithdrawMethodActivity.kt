/*
 * Hosts the screen for binding a withdrawal method. The int extra "type" picks the Alipay fragment
 * for 1 and the bank card fragment for any other value (default 0), and the title follows the same
 * choice.
 */
package zyx.unico.sdk.main.wallet

import android.os.Bundle
import android.view.LayoutInflater
import app.base.BaseActivity
import app.databinding.ActivityBindWithdrawMethodBinding
import zyx.unico.sdk.tools.ViewUtils

class BindWithdrawMethodActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityBindWithdrawMethodBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // 0 为银行卡
        // 1 为支付宝
        val type = intent.getIntExtra("type", 0)
        // This runs on every onCreate, so a new fragment replaces any restored one.
        supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, if (type == 1) BindAliPayFragment() else BindBankCardFragment()).commit()
        with(ViewUtils) {
            binding.ivBack.debounceClick { onBackPressed() }
        }
        if (type == 1) {
            binding.titleText.text = "绑定支付宝"
        } else {
            binding.titleText.text = "绑定银行卡"
        }

    }

}
