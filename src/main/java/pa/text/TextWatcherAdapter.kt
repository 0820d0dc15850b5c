package pa.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps [editText] to [maxLength] characters and calls [onChanged] after each change it keeps. */
class TextWatcherAdapter(private val maxLength: Int, private val editText: EditText, private val onChanged: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > maxLength) {
            // Cutting the text changes it again, and that change calls onChanged.
            s.delete(maxLength, s.length)
            editText.setSelection(editText.length())
            return
        }
        onChanged()
    }
}
