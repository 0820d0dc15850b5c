/*
 * Builds a confirm dialog for the memberId argument. The positive button calls openGuard; on
 * success it toasts and asks MemberRepository to refresh.
 */
package zyx.unico.sdk.main.shouhu

import android.app.Dialog
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.api.openGuard
import app.dialog.CommonDialog
import app.repository.MemberRepository
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.tools.Util

/** Offers to become a member's guard (守护), paid with gold coins. */
class SHOpenDialogFragment : PureBaseDialogFragment() {
    /**
     * Tapping outside or pressing back dismisses the dialog.
     */
    override val cancelable = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments() throws if no arguments were set, so create the dialog through
        // newInstance().
        val memberId = requireArguments().getInt("memberId")
        return CommonDialog.Builder(requireContext())
            .setTitle("守护Ta")
            .setMessage("花费金币成为Ta的守护，Ta的主页会展示你的头像")
            .setNegativeButton("取消", null)
            .setPositiveButton("守护") { _, _ ->
                AccountManager.getInstance().openGuard(memberId, object : ApiCallback<Any?>() {
                    // After success the member data is refreshed, so screens that read it can show
                    // the new guard. On failure nothing happens here.
                    override fun onSuccess(data: Any?) {
                        Util.showToast("守护成功")
                        MemberRepository.requestRefresh()
                    }
                })
            }
            .create()
    }

    companion object {
        /**
         * Stores memberId as the argument that onCreateDialog reads.
         */
        fun newInstance(memberId: Int) = SHOpenDialogFragment().apply { arguments = Bundle().apply { putInt("memberId", memberId) } }
    }
}
