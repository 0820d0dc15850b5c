/*
 * Renders one comment row in a RecyclerView and reports user actions to the owner through one
 * callback keyed by a string. `bind` stores the comment in `itemView.tag`, and the listeners set
 * once in `init` read it back when tapped, so `bind` must run before any click is handled. The
 * content is either the plain comment or a three-colored reply line, and both pass through
 * `SpanHelper.applySpans` at scale 0.8. A long press on the content reports a delete request.
 */
package dynamic.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.TimeFormat
import app.databinding.DynamicCommentBinding
import app.text.SpanHelper
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.Util

class DynamicCommentViewHolder(
    parent: ViewGroup,
    private val callback: (type: String, value: Any?) -> Unit,
    private val binding: DynamicCommentBinding = DynamicCommentBinding.inflate(
        LayoutInflater.from(parent.context), parent, false
    )
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * One listener per holder, attached again on every bind. Returning true marks the long press
     * as handled, so releasing the finger does not also fire the reply click.
     */
    private val longClickListener = View.OnLongClickListener {
        when (it?.id) {
            com.hiquan.R.id.txtDynamicDetailsCommentContentOne -> {
                callback("DETAILS_COMMENT_DELETE_ONLONGCLICK", itemView.tag as DynamicComment)
            }
        }
        true
    }

    /**
     * Listeners are set once because holders are recycled. They read the current comment from the
     * tag at tap time instead of capturing an item, and tapping the avatar or the name sends the
     * same event.
     */
    init {
        binding.imgDynamicDetailsCommentOne.debounceClick {
            callback("DETAILS_HEAD_CHILD_CLICK", itemView.tag as? DynamicComment)
        }

        binding.txtDynamicDetailsCommentNameOne.debounceClick {
            callback("DETAILS_HEAD_CHILD_CLICK", itemView.tag as? DynamicComment)
        }

        binding.txtDynamicDetailsCommentContentOne.debounceClick {
            callback("DETAILS_COMMENT_REPLY_CLICK", itemView.tag as? DynamicComment)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: DynamicComment) {
        // Set first so that listener lookups always see the row's current comment.
        itemView.tag = item

        binding.imgDynamicDetailsCommentOne.setAvatar(
            item.profilePicture,
            item.headframeUrl,
            Util.dp2px(31)
        )

        binding.txtDynamicDetailsCommentNameOne.text = item.commentMemberNickName
        // Relative time is measured against the clock at bind time, so it stays unchanged until
        // the row is bound again.
        binding.txtDynamicDetailsCommentTimeOne.text =
            TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)

        // `TextUtils.isEmpty` also treats a null nickname as empty, so only a non-empty recipient
        // switches to the reply form.
        if (TextUtils.isEmpty(item.toCommentMemberNickName)) {
            val spannable = SpannableBuilder(item.commentContent)
            binding.txtDynamicDetailsCommentContentOne.text = SpanHelper.applySpans(
                spannable, binding.txtDynamicDetailsCommentContentOne.context, scale = 0.8F
            )
        } else {
            // For example, recipient "Ann" and content "hi" build the fixed prefix, then " Ann",
            // then " hi", with the nickname in a lighter gray than the surrounding text.
            val spannableBuilder = SpannableBuilder().apply {
                appendSpan("回复", ForegroundColorSpan(Util.parseColor("#777777")))
                appendSpan(" ${item.toCommentMemberNickName}", ForegroundColorSpan(Util.parseColor("#939393")))
                appendSpan(" ${item.commentContent}", ForegroundColorSpan(Util.parseColor("#777777")))
            }
            binding.txtDynamicDetailsCommentContentOne.text = SpanHelper.applySpans(
                spannableBuilder, binding.txtDynamicDetailsCommentContentOne.context, scale = 0.8F
            )
        }

        binding.txtDynamicDetailsCommentContentOne.setOnLongClickListener(longClickListener)
    }
}
