/*
 * Builds and shows a full-window second-step tip with two buttons and no message text. A listener
 * set on the Builder receives a result code from one of the buttons. build selects the theme from
 * params.shadow, stretches the window, inflates the second-tip layout and wires the buttons. It
 * then applies the cancel flag to both outside touches and the back key.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class LogoutSecondTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    interface LogoutSecondTipListener {
        /**
         * The parameter is nullable, but the only call here passes 1.
         */
        fun onResult(type: Int?)
    }

    class Params {
        lateinit var context: Context
        var listener: LogoutSecondTipListener? = null
        var shadow = true
        var canceledOnTouchOutside = true
    }

    class Builder(context: Context) {
        val params = Params().also { it.context = context }
        /**
         * Returns the same Builder, so calls can be chained before build or show.
         */
        fun setListener(listener: LogoutSecondTipListener): Builder {
            params.listener = listener
            return this
        }

        fun build(): LogoutSecondTipDialog {
            val dialog = LogoutSecondTipDialog(
                params.context,
                if (params.shadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )
            // The window may be null; then no animation or full-screen layout is applied.
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
                window.decorView.setPadding(0, 0, 0, 0)
                val attr = window.attributes
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attr
                window.setGravity(Gravity.CENTER)
            }
            val content = LayoutInflater.from(params.context).inflate(R.layout.dialog_logout_second_tip, null)
            bindViews(content, dialog)
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            // One flag governs both outside-touch and back-key cancelling.
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }

        private fun bindViews(content: View, dialog: LogoutSecondTipDialog) {
            // Reports result 1, then dismisses; if no listener was set, only the dismiss happens.
            content.findViewById<View>(R.id.txtLogoutSecondTipCancel).debounceClick {
                params.listener?.onResult(1)
                dialog.dismiss()
            }
            // Closes without any result reaching the listener.
            content.findViewById<View>(R.id.txtLogoutSecondTipSure).debounceClick {
                dialog.dismiss()
            }
        }

        fun show() {
            build().show()
        }

    }

    override fun dismiss() {
        super.dismiss()
    }

}
