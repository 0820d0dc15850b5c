/*
 * Lists one member's posts as plain text rows in a vertical layout inside a scroll view. The rows
 * are filled only when the memberDynamics request answers. The member and the post to mark arrive
 * through the arguments bundle that newInstance builds. Each row holds the content, a kind tag,
 * the formatted creation time and the like and comment counts.
 */
package zyx.unico.sdk.main.dynamic.me

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.api.AccountManager
import app.api.ApiCallback
import app.api.memberDynamics
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.tools.Util

/** A profile's 动态 tab: the member's posts, newest first; the post [dynamicId] (if any) is marked. */
class MineDynamicFragment : PureBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // requireArguments throws when the fragment was made without a bundle, so create it
        // through newInstance; a missing key reads as 0.
        val memberId = requireArguments().getInt("memberId")
        val dynamicId = requireArguments().getInt("dynamicId")
        AccountManager.getInstance(this).memberDynamics(memberId, object : ApiCallback<List<DynamicItemBean>>() {
            override fun onSuccess(data: List<DynamicItemBean>?) {
                // A null or empty list gets one placeholder row, and the loop below then adds
                // nothing.
                if (data.isNullOrEmpty()) list.addView(row(inflater, "还没有发布动态"))
                data?.forEach { post ->
                    val kind = when (post.dynamicType) {
                        // Type 0 with three images gives ［图片3张］. A null image list counts as 0,
                        // and types other than 0 and 1 add no tag.
                        0 -> "［图片${post.dynamicImgList?.size ?: 0}张］"
                        1 -> "［视频］"
                        else -> ""
                    }
                    val time = DateFormat.format("yyyy-MM-dd HH:mm", post.createTime)
                    list.addView(row(inflater, "${post.dynamicContent}$kind\n$time  赞${post.dynamicPraiseNum} 评论${post.dynamicCommentNum}").apply {
                        // Only the row whose dynamicId equals the argument gets the tinted
                        // background. The 0xFF… literal is a Long, so toInt keeps its ARGB bits
                        // with full alpha.
                        if (post.dynamicId == dynamicId) setBackgroundColor(0xFFFFF0F4.toInt())
                    })
                }
            }
        })
        return NestedScrollView(inflater.context).apply { addView(list) }
    }

    private fun row(inflater: LayoutInflater, text: String) = TextView(inflater.context).apply {
        this.text = text
        textSize = 15f
        setPadding(Util.dp2px(16), Util.dp2px(12), Util.dp2px(16), Util.dp2px(12))
    }

    companion object {
        fun newInstance(memberId: Int, dynamicId: Int): Fragment = MineDynamicFragment().apply {
            arguments = Bundle().apply {
                putInt("memberId", memberId)
                putInt("dynamicId", dynamicId)
            }
        }
    }
}
