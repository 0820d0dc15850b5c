/*
 * Handles the reply to a bank card binding request. Either outcome closes the loading dialog and
 * refreshes recharge data; only success shows a toast and finishes the hosting activity.
 */
package zyx.unico.sdk.main.wallet

import app.api.ApiCallback
import app.loading.LoadingDialog
import app.recharge.RechargeManager
import com.hiquan.R
import zyx.unico.sdk.tools.Util

class BindBankCardCallback(private val loadingDialog: LoadingDialog, private val fragment: BindBankCardFragment) : ApiCallback<Any?>() {
    override fun onFailure(e: Throwable) {
        super.onFailure(e)
        loadingDialog.dismiss()
        RechargeManager.refresh()
    }

    override fun onSuccess(data: Any?) {
        loadingDialog.dismiss()
        Util.showToast(R.string.bind_success)
        RechargeManager.refresh()
        fragment.requireActivity().supportFinishAfterTransition()
    }
}
