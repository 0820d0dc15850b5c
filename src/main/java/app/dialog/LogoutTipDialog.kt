/*
 * Builds and shows a full-window logout tip with a confirm and a cancel button. The Builder stores
 * an optional listener in Params. build picks the theme from params.shadow, fills the screen,
 * inflates the tip layout, binds the buttons and applies the cancel flags. Only the confirm view
 * reports a result.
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

class LogoutTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    interface LogoutTipListener {
        /**
         * Receives a result code; this dialog only ever sends 1.
         */
        fun onResult(type: Int?)
    }

    class Params {
        lateinit var context: Context
        var listener: LogoutTipListener? = null
        var shadow = true
        var canceledOnTouchOutside = true
    }

    class Builder(context: Context) {
        val params = Params().also { it.context = context }
        fun setListener(listener: LogoutTipListener): Builder {
            params.listener = listener
            return this
        }

        fun build(): LogoutTipDialog {
            val dialog = LogoutTipDialog(
                params.context,
                if (params.shadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
                window.decorView.setPadding(0, 0, 0, 0)
                val attr = window.attributes
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attr
                window.setGravity(Gravity.CENTER)
            }
            val content = LayoutInflater.from(params.context).inflate(R.layout.dialog_logout_tip, null)
            bindViews(content, dialog)
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            // canceledOnTouchOutside also sets back-key cancelling, so turning it off blocks both.
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }

        private fun bindViews(content: View, dialog: LogoutTipDialog) {
            // Sends result 1 to the listener before dismissing; with no listener set, it just
            // closes.
            content.findViewById<View>(R.id.txtLogoutTipSure).debounceClick {
                params.listener?.onResult(1)
                dialog.dismiss()
            }
            // Dismisses only, so the listener hears nothing when this view is pressed.
            content.findViewById<View>(R.id.txtLogoutTipCancel).debounceClick {
                dialog.dismiss()
            }
        }

        fun show() {
            // A new dialog is built on each call.
            build().show()
        }

    }

    override fun dismiss() {
        super.dismiss()
    }

}
