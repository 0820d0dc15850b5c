/*
 * Shows a centred dialog with a transparent background that displays a noble name, with one button
 * that opens NobleActivity and another that only closes the dialog. The constructor sets up the
 * window before setting the content view. Both buttons get debounced click handlers. The name is
 * written into its text view only when show() runs.
 */
package app.noble

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.NobleDialogBinding
import app.dialog.BaseDialog
import com.hiquan.R
import zyx.unico.sdk.main.noble.NobleActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class NobleDialog(context: Context, val nobleName: String) :
    BaseDialog(context, 0) {

    val binding = NobleDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setupWindow()
        setContentView(binding.root)
        setCancelable(true)
        binding.nobleButton.debounceClick {
            NobleActivity.start(context)
            // Dismisses after starting the activity, so the dialog does not stay over the new
            // screen.
            dismiss()
        }
        binding.closeButton.debounceClick {
            dismiss()
        }
    }

    override fun show() {

        super.show()
        binding.nobleNameText.text = nobleName
    }

    fun setupWindow() {
        window?.apply {
            // 设置背景透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)

            // 设置窗口参数
            val params = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Writes the edited attributes back so the window applies the full width and
            // wrap-content height.
            attributes = params

            // 设置位置和动画


            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.UniversalDialogAnimationStyle)
            // A dim amount of zero leaves the screen behind the dialog undimmed.
            setDimAmount(0f)
        }
    }
}
