package zyx.unico.sdk.basic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.WindowManager
import android.widget.FrameLayout
import app.base.BaseActivity
import app.databinding.ActivityInputBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** A text box over the screen that called it (a comment, a reply): send hands the text to the caller's callback and closes. */
class InputActivity : BaseActivity() {

    fun interface InputCallback {
        fun onInput(text: CharSequence)
    }

    companion object {
        private var callback: InputCallback? = null

        /**
         * Opens the box at [gravity] (Gravity.TOP or BOTTOM) with [title] as its hint and [text]
         * filled in; the keyboard opens with it when [showKeyboard]. [numberOnly] takes digits
         * only; without [allowEmpty] an empty (or blank) text is not sent.
         */
        fun show(
            context: Context, showKeyboard: Boolean, gravity: Int, title: String, text: String,
            numberOnly: Boolean, allowEmpty: Boolean, callback: InputCallback
        ) {
            this.callback = callback
            context.startActivity(
                Intent(context, InputActivity::class.java).putExtra("showKeyboard", showKeyboard).putExtra("gravity", gravity)
                    .putExtra("title", title).putExtra("text", text).putExtra("numberOnly", numberOnly).putExtra("allowEmpty", allowEmpty)
            )
        }
    }

    private val binding by lazy { ActivityInputBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        (binding.panel.layoutParams as FrameLayout.LayoutParams).gravity = intent.getIntExtra("gravity", 0)
        binding.inputText.hint = intent.getStringExtra("title")
        binding.inputText.setText(intent.getStringExtra("text"))
        if (intent.getBooleanExtra("numberOnly", false)) binding.inputText.inputType = InputType.TYPE_CLASS_NUMBER
        if (intent.getBooleanExtra("showKeyboard", false)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            binding.inputText.requestFocus()
        }
        binding.root.debounceClick { finish() }
        binding.panel.setOnClickListener { }
        binding.sendButton.debounceClick {
            val text = binding.inputText.text.toString()
            if (text.isBlank() && !intent.getBooleanExtra("allowEmpty", false)) {
                Util.showToast("请输入内容")
                return@debounceClick
            }
            callback?.onInput(text)
            finish()
        }
    }

    override fun onDestroy() {
        if (isFinishing) callback = null
        super.onDestroy()
    }
}
