package zyx.unico.sdk.main.dynamic.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import zyx.unico.sdk.bean.DynamicItemBean

/** Who liked a post: "♥" and their nicknames; a tap on a nickname goes to [listener]. Hidden without likes. */
class PraiseListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    open class Listener {
        open fun onPraiseClick(memberId: Int) {}
    }

    var listener: Listener? = null

    init {
        orientation = HORIZONTAL
    }

    /** [showAll] lists every member who liked it, otherwise the first three and the count. */
    fun bindData(item: DynamicItemBean, showAll: Boolean) {
        removeAllViews()
        val praises = item.praiseList.orEmpty()
        visibility = if (praises.isEmpty()) GONE else VISIBLE
        if (praises.isEmpty()) return
        addView(TextView(context).apply { text = "♥ "; setTextColor(0xFFFF5475.toInt()) })
        val shown = if (showAll) praises else praises.take(3)
        shown.forEachIndexed { i, p ->
            addView(TextView(context).apply {
                text = if (i < shown.size - 1) "${p.nickName}、" else p.nickName
                setTextColor(0xFF576B95.toInt())
                setOnClickListener { listener?.onPraiseClick(p.memberId) }
            })
        }
        if (shown.size < praises.size) addView(TextView(context).apply { text = " 等${praises.size}人" })
    }
}
