/*
 * Builds and shows a full-window alert that displays one text message and a single button that
 * closes it. A caller creates a Builder with a context, sets the text, then calls build or show.
 * build picks the theme from params.shadow, stretches the window to fill the screen and inflates
 * the layout. It then binds the text and button and applies the cancel flags.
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

class LogoutAlertDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    interface Callback {
    }

    /**
     * Holds the settings the Builder collects; build reads them only when it runs, so later edits
     * do not reach a dialog already built.
     */
    class Params {
        lateinit var context: Context
        var content: String? = null
        var callback: Callback? = null
        var shadow = true
        var canceledOnTouchOutside = true
    }

    class Builder(context: Context) {
        /**
         * The context is assigned here at construction, so the lateinit field is set before build
         * reads it; shadow and canceledOnTouchOutside can still be changed through the public
         * params.
         */
        val params = Params().also { it.context = context }
        fun setCallbackAndContent(callback: Callback, content: String?): Builder {
            params.callback = callback
            params.content = content
            return this
        }

        fun build(): LogoutAlertDialog {
            val dialog = LogoutAlertDialog(
                params.context,
                if (params.shadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )
            // If the dialog has no window, the animation, zero padding and full-screen size are
            // all skipped.
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
                window.decorView.setPadding(0, 0, 0, 0)
                val attr = window.attributes
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = attr
                window.setGravity(Gravity.CENTER)
            }
            val content = LayoutInflater.from(params.context).inflate(R.layout.dialog_logout_alert_tip, null)
            bindViews(content, dialog)
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            // One flag drives both outside-touch and back-key cancelling, so setting it to false
            // blocks both.
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }

        private fun bindViews(content: View, dialog: LogoutAlertDialog) {
            // A null content leaves the TextView showing no text.
            content.findViewById<TextView>(R.id.txtLogoutAlertTipContent).text = params.content
            content.findViewById<View>(R.id.txtLogoutAlertTipCancel).debounceClick {
                dialog.dismiss()
            }
        }

        fun show() {
            // Every call builds a new dialog instance from the current params.
            build().show()
        }

    }

    override fun dismiss() {
        super.dismiss()
    }

}
