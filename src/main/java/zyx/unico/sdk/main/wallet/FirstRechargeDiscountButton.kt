package zyx.unico.sdk.main.wallet

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** The "first recharge discount" entry; it goes away for good once the member has recharged. */
class FirstRechargeDiscountButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val observer = Observer<Boolean> { recharged -> visibility = if (recharged) GONE else VISIBLE }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recharged.observeForever(observer)
    }

    override fun onDetachedFromWindow() {
        recharged.removeObserver(observer)
        super.onDetachedFromWindow()
    }

    companion object {
        private val recharged = MutableLiveData(false)

        /** A recharge went through: every first-recharge entry hides. */
        fun onRechargeSuccess() {
            recharged.value = true
        }
    }
}
