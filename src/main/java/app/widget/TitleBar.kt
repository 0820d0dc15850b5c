package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.chat.provider.findActivity
import app.databinding.TitleBarBinding
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** A screen's title bar: a back button that acts as the back key, and the title (`android:title`). */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = TitleBarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title))
        binding.title.text = array.getText(0)
        array.recycle()
        binding.back.debounceClick { context.findActivity()?.onBackPressed() }
    }
}
