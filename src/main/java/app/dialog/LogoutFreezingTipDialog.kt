/*
 * Builds and shows a full-window tip dialog with a message and two buttons, one of which reports
 * back to a listener. The Builder gathers the text and listener into Params. build chooses the
 * theme from params.shadow, fills the screen, inflates the freezing-tip layout and wires both
 * buttons. It then applies the same flag to outside-touch and back-key cancelling.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class LogoutFreezingTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * The dialog's single callback, invoked only from the txtLogoutFreezingTipCancel view.
     */
    interface LogoutFreezingTipListener {
        fun onConfirmed()
    }

    class Params {
        lateinit var context: Context
        var content: String? = null
        var callback: LogoutFreezingTipListener? = null
        var shadow = true
        var canceledOnTouchOutside = true
    }

    class Builder(context: Context) {
        val params = Params().also { it.context = context }
        /**
         * Unlike the alert dialog's builder, the content here is non-null, so callers must always
         * supply text.
         */
        fun setCallbackAndContent(callback: LogoutFreezingTipListener, content: String): Builder {
            params.callback = callback
            params.content = content
            return this
        }

        fun build(): LogoutFreezingTipDialog {
            val dialog = LogoutFreezingTipDialog(
                params.context,
                if (params.shadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )
            // Window setup runs only when the dialog has a window; otherwise the default size and
            // padding remain.
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
                window.decorView.setPadding(0, 0, 0, 0)
                val attr = window.attributes
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attr
                window.setGravity(Gravity.CENTER)
            }
            val content = LayoutInflater.from(params.context).inflate(R.layout.dialog_logout_freezing_tip, null)
            bindViews(content, dialog)
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            // Both cancel paths follow canceledOnTouchOutside, which defaults to true.
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }

        private fun bindViews(content: View, dialog: LogoutFreezingTipDialog) {
            content.findViewById<TextView>(R.id.txtLogoutTipContent).text = params.content
            // The listener is told onConfirmed before the dialog closes; with no listener set, the
            // press only dismisses.
            content.findViewById<View>(R.id.txtLogoutFreezingTipCancel).debounceClick {
                params.callback?.onConfirmed()
                dialog.dismiss()
            }
            // This view closes the dialog without calling the listener.
            content.findViewById<View>(R.id.txtLogoutFreezingTipSure).debounceClick {
                dialog.dismiss()
            }
        }

        fun show() {
            // Each show builds a fresh dialog, so repeated calls can stack several copies on
            // screen.
            build().show()
        }

    }

    override fun dismiss() {
        super.dismiss()
    }

}
