package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.hiquan.R
import zyx.unico.sdk.tools.Util

/** A list of actions at the bottom of the screen; a tap runs the item's listener (with its index) and closes the list. */
class MenuDialog private constructor(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    class Builder(private val context: Context) {
        private val items = ArrayList<Pair<CharSequence, DialogInterface.OnClickListener?>>()

        fun addItem(text: CharSequence, listener: DialogInterface.OnClickListener?): Builder = apply { items.add(text to listener) }

        fun create(): MenuDialog = MenuDialog(context).also { dialog ->
            val list = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.dialog_card)
            }
            items.forEachIndexed { index, (text, listener) ->
                list.addView(TextView(context).apply {
                    this.text = text
                    gravity = Gravity.CENTER
                    textSize = 16f
                    setTextColor(context.getColor(R.color.dialog_text))
                    setPadding(0, Util.dp2px(14), 0, Util.dp2px(14))
                    setOnClickListener {
                        dialog.dismiss()
                        listener?.onClick(dialog, index)
                    }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            dialog.setContentView(list)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
