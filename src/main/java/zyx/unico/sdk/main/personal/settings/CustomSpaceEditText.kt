/*
 * Strips every space from the text as it is typed. The watcher is attached only while the view is
 * in a window and removed on detach. Removing the spaces calls setText, which runs the watcher
 * once more; that second pass finds no space and changes nothing.
 */
package zyx.unico.sdk.main.personal.settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CustomSpaceEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // 在输入中如果有空格，则去除
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().contains(" ")) {
                val parts  = s.toString().split(" ")
                val buffer = StringBuffer()
                parts.forEach {
                    buffer.append(it)
                }
                setText(buffer.toString())
                // The cursor goes back to where the edit began: typing a space after "abc" gives
                // start 3, so the text stays "abc" with the cursor at 3.
                setSelection(start)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addTextChangedListener(textWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(textWatcher)
    }
}
