/*
 * Shows a sign-in dialog whose texts come from overridable members. On creation it fetches the
 * current streak. The sign-in button calls signIn, hands the result to the callback and closes the
 * dialog. Subclasses change only the texts.
 */
package zyx.unico.sdk.main.signreward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.api.AccountManager
import app.api.ApiCallback
import app.databinding.DialogSignRewardBinding
import zyx.unico.sdk.bean.SignRewardInfo
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The daily sign-in: the days in a row so far, and the button that signs in; the callback gets the new state. */
open class SignRewardV2DialogFragment : DialogFragment() {
    companion object {
        fun newInstance() = SignRewardV2DialogFragment()
    }

    /**
     * Optional; with no callback set, a successful sign-in still closes the dialog.
     */
    private var callback: ((SignRewardInfo?) -> Unit)? = null

    /**
     * These are read in onCreateView, so subclass overrides take effect there.
     */
    protected open val title = "每日签到"
    protected open val button = "签到"
    protected open fun daysText(days: Int) = "已连续签到${days}天"

    /**
     * Returns this, so it can be chained before show().
     */
    fun setCallback(callback: (SignRewardInfo?) -> Unit) = apply { this.callback = callback }

    /**
     * The tag is the runtime class's simple name, so each subclass gets its own tag.
     */
    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogSignRewardBinding.inflate(inflater, container, false)
        binding.title.text = title
        binding.signButton.text = button
        val accounts = AccountManager.getInstance(this)
        // Fills in the streak; until it succeeds the days text keeps its layout default.
        accounts.getSignInfo(object : ApiCallback<SignRewardInfo>() {
            override fun onSuccess(data: SignRewardInfo) {
                // A streak of 5 shows 已连续签到5天 with the default text.
                binding.days.text = daysText(data.days)
            }
        })
        // Each tap sends a request. Only success closes the dialog, so a failure leaves it open
        // for another try.
        binding.signButton.debounceClick {
            accounts.signIn(object : ApiCallback<SignRewardInfo>() {
                override fun onSuccess(data: SignRewardInfo) {
                    callback?.invoke(data)
                    // The state-loss variant does not throw if the host's state has already been
                    // saved.
                    dismissAllowingStateLoss()
                }
            })
        }
        return binding.root
    }
}
