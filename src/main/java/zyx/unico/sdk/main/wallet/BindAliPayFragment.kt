/*
 * Reads the account and real name from the form, requires both, and submits them through
 * bindAliPay. On success it toasts and closes the host activity.
 */
package zyx.unico.sdk.main.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.AccountManager
import app.api.ApiCallback
import app.api.bindAliPay
import app.databinding.FragmentBindAliPayBinding
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Binds an Alipay account for withdrawal: account and real name. */
class BindAliPayFragment : PureBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBindAliPayBinding.inflate(inflater, container, false)
        binding.commitButton.debounceClick {
            // Input is trimmed, so whitespace-only input counts as empty.
            val account = binding.accountEdit.text.toString().trim()
            val name = binding.nameEdit.text.toString().trim()
            // If either field is empty, only a toast shows and no request is made.
            if (account.isEmpty() || name.isEmpty()) {
                Util.showToast("请填写支付宝账号和真实姓名")
                return@debounceClick
            }
            AccountManager.getInstance(this).bindAliPay(account, name, object : ApiCallback<Any?>() {
                override fun onSuccess(data: Any?) {
                    Util.showToast(R.string.bind_success)
                    // A detached fragment has no activity, and then nothing is closed.
                    activity?.finish()
                }
            })
        }
        return binding.root
    }
}
