/*
 * Collects a name, an ID card number and a bank card number, looks up the bank name from the card
 * number, and submits a binding request. Text watchers on the fields re-run updateCommitButton,
 * which enables the commit button only when every field passes its length check and a bank name is
 * present. Editing the card number clears the bank name and, from 16 characters on, queries it
 * again; replies for a number no longer in the field are dropped. Submitting checks the ID
 * checksum, shows a loading dialog and passes it to BindBankCardCallback. The watchers are
 * attached in onCreateView and removed in onDestroyView before the binding is cleared.
 */
package zyx.unico.sdk.main.wallet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.AccountManager
import app.api.ApiCallback
import app.api.bindBankCard
import app.api.queryBankName
import app.config.IdCardValidator
import app.config.SimpleTextWatcher
import app.databinding.FragmentBindBankCardBinding
import app.loading.LoadingDialog
import app.recharge.RechargeManager
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class BindBankCardFragment : PureBaseFragment() {

    private var binding: FragmentBindBankCardBinding? = null
    /**
     * Non-null access to binding, valid only between onCreateView and onDestroyView; anywhere else
     * the !! throws.
     */
    private val getBinding get() = binding!!

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateCommitButton()
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    private val cardNumberWatcher = object : SimpleTextWatcher(){
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Clearing the bank name fires textWatcher on cardOfBank, so the commit button stays
            // disabled until a lookup for the current number succeeds.
            getBinding.cardOfBank.setText("")
            // Lookups start at 16 characters. A 19-digit card sends a query at each of lengths 16
            // to 19, and only the reply for the 19-digit text is kept.
            if (getBinding.cardNumberEdit.text?.length!! >= 16) {
                lookupBankName(getBinding.cardNumberEdit.text.toString())
            }
        }
    }

    private fun lookupBankName(requestedNumber: String) {
        AccountManager.getInstance(this).queryBankName(requestedNumber, callback = object : ApiCallback<String>() {
            override fun onFailure(e: Throwable) {
                if (getBinding.cardNumberEdit.text.toString() != requestedNumber) {
                    // 过期请求返回的结果，忽略掉
                    return
                }
                // On failure the bank name stays empty, which keeps the commit button disabled.
                getBinding.cardOfBank.setText("")
            }
            override fun onSuccess(data: String) {
                if (getBinding.cardNumberEdit.text.toString() != requestedNumber) {
                    // 过期请求返回的结果，忽略掉
                    return
                }
                // Setting the name fires textWatcher, which may now enable the commit button.
                getBinding.cardOfBank.setText(data)
            }
        })
    }

    private fun updateCommitButton() {
        val button = getBinding.commitButton
        // The checks are chained, so each later field is read only when the earlier ones pass.
        var enabled = getBinding.nameEdit.text?.trim()?.isNotEmpty() == true
        if (enabled) {
            val idCard = getBinding.idCardEdit.text?.trim()
            // Only the length is checked here: 15 or 18 characters after trimming. The checksum is
            // checked in submitBinding.
            enabled = idCard?.length == 15 || idCard?.length == 18
        }
        if (enabled) {
            val cardNumber = getBinding.cardNumberEdit.text?.trim()
            // The 10-character threshold is below the 16 needed for a lookup. The bank-name check
            // below still requires a successful lookup, so in practice the number needs 16
            // characters.
            enabled = cardNumber?.length!! >= 10
        }
        if (enabled) {
            enabled = getBinding.cardOfBank.text.isNotEmpty()
        }
        button.isEnabled = enabled
    }


    private fun initView() {
        getBinding.nameEdit.addTextChangedListener(textWatcher)
        getBinding.idCardEdit.addTextChangedListener(textWatcher)
        getBinding.cardNumberEdit.addTextChangedListener(cardNumberWatcher)
        getBinding.cardOfBank.addTextChangedListener(textWatcher)

        // with(ViewUtils) brings the debounceClick extension into scope.
        with(ViewUtils) {
            getBinding.commitButton.debounceClick {
                submitBinding()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentBindBankCardBinding.inflate(inflater, container, false)
        initView()
        initData()
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before binding is set to null, because removing them needs the
        // views.
        getBinding.nameEdit.removeTextChangedListener(textWatcher)
        getBinding.idCardEdit.removeTextChangedListener(textWatcher)
        getBinding.cardNumberEdit.removeTextChangedListener(cardNumberWatcher)
        getBinding.cardOfBank.removeTextChangedListener(textWatcher)
        binding = null
    }

    private fun submitBinding() {
        val idNumber = getBinding.idCardEdit.text.toString().trim()
        // Other ID lengths skip both checksum checks; only the commit button's length check holds
        // them back.
        if (idNumber.length == 15 && !IdCardValidator.isValid15(idNumber)) {
            Util.showToast(R.string.id_card_error_hint)
            return
        }
        if (idNumber.length == 18 && !IdCardValidator.isValid18(idNumber)) {
            Util.showToast(R.string.id_card_error_hint)
            return
        }
        val context = getBinding.root.context
        val dialog = LoadingDialog.LoadingDialogBuilder(context).build()
        dialog.show()
        // The card number and name are sent untrimmed, while the ID number is trimmed. The
        // callback receives the dialog so it can dismiss it on either outcome.
        AccountManager.getInstance(this).bindBankCard(
            bankNumber = getBinding.cardNumberEdit.text.toString(),
            userName = getBinding.nameEdit.text.toString(),
            identNumber = idNumber,
            bankName = getBinding.cardOfBank.text.toString(),
            callback = BindBankCardCallback(dialog, this@BindBankCardFragment)
        )
    }

    private fun initData() {
        // The try count follows the charge data, which the callback refreshes after each attempt,
        // for as long as this view lives.
        RechargeManager.getChargeData().observe(viewLifecycleOwner) { data ->
            getBinding.tryCountText.text = getString(R.string.commit_count_, data.bindBankTryNum.toString())
        }
    }

}
