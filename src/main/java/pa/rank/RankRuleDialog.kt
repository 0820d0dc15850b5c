/*
 * Builds a dialog that shows rule text and a confirm button; the button records the click and
 * dismisses the dialog. The builder stores the context and message in a RankRuleContent. build
 * then creates the dialog, pads and sizes its window, inflates the layout, and sets cancelability,
 * which stays true because nothing in the builder changes it.
 */
package pa.rank

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hiquan.R
import app.track.ClickTracker

class RankRuleDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    class RankRuleDialogBuilder(context: Context) {
        private val params = RankRuleContent().apply { this.mContext = context }

        fun setMessage(data: String) = apply { params.message = data }

        fun build(): RankRuleDialog {
            val dialog = RankRuleDialog(params.mContext, R.style.Theme_Light_NoTitle_Dialog)
            // Density is rounded to the nearest integer. For example, 2.75 becomes 3, so the side
            // padding is 120 px rather than 110.
            val scale = (params.mContext.resources.displayMetrics.density + 0.5f).toInt()
            val sidePadding = scale * 40 // 左右padding各40dp
            dialog.window?.apply {
                decorView.setPadding(sidePadding, 0, sidePadding, 0)
                // 设置布局参数（宽度全屏，高度自适应）
                attributes = attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            val content = LayoutInflater.from(params.mContext).inflate(R.layout.dialog_rank_rule, null).apply {
                // If no message was set, the text view shows empty text.
                findViewById<TextView>(R.id.message).text = params.message

                findViewById<View>(R.id.confirm).setOnClickListener {
                    ClickTracker.trackClick(it)
                    dialog.dismiss()
                }
            }
            dialog.setContentView(content)
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }
    }

    private class RankRuleContent {
        /**
         * This is assigned in the builder's initializer, so it is always set before build reads
         * it.
         */
        lateinit var mContext: Context
        var message: String? = null
        var cancelable = true
    }
}
