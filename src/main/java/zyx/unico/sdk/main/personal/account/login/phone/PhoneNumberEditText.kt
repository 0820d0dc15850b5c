package zyx.unico.sdk.main.personal.account.login.phone

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A phone number field that groups the digits as "138 1234 5678" while they are typed. */
class PhoneNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val digits = s.filter { it.isDigit() }.take(11)
                val grouped = digits.chunkedPhone()
                // replace() calls back here with the grouped text, which then equals s and stops.
                if (grouped != s.toString()) s.replace(0, s.length, grouped)
            }
        })
    }

    private fun CharSequence.chunkedPhone() = when {
        length <= 3 -> toString()
        length <= 7 -> "${subSequence(0, 3)} ${subSequence(3, length)}"
        else -> "${subSequence(0, 3)} ${subSequence(3, 7)} ${subSequence(7, length)}"
    }
}
