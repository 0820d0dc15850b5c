/*
 * Rebuilds a vertical stack of comment lines each time bindComments runs: one line per listed
 * comment with the nickname in grey, then a total line when the post counts more comments than it
 * lists.
 */
package zyx.unico.sdk.main.dynamic.widgets

import android.content.Context
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.DynamicItemBean

/** The first comments of a post under its feed row, and how many there are in all. Hidden without comments. */
class CommentsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun bindComments(item: DynamicItemBean) {
        // Clearing first lets the same view be bound again without stacking old lines.
        removeAllViews()
        val comments = item.commentList.orEmpty()
        visibility = if (comments.isEmpty()) GONE else VISIBLE
        for (c in comments) {
            addLine(SpannableBuilder().appendSpan("${c.commentMemberNickName}：", ForegroundColorSpan(0xFF939393.toInt()))
                .append(c.commentContent ?: ""))
        }
        // With 5 comments counted and 2 listed, this adds 共5条评论. With an empty list the line is
        // still added, but the view stays gone.
        if (item.dynamicCommentNum > comments.size) addLine("共${item.dynamicCommentNum}条评论")
    }

    private fun addLine(text: CharSequence) {
        addView(TextView(context).apply {
            this.text = text
            setTextColor(Color.parseColor("#777777"))
            textSize = 13f
        })
    }
}
