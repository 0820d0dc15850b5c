/*
 * Renders one post in a feed list and turns taps on it into actions: the private-letter and "more"
 * taps go out through the callback, and the other taps praise the post, open comment input, or
 * open the post details or the author profile. All click listeners are wired once in init.
 * bindItem runs on every rebind and stores the current DynamicItemBean in itemView.tag, and each
 * listener reads that tag at click time, so taps only act once bindItem has run. Comment text
 * comes back from InputActivity through CommentInputCallback and is sent with CommentSender.
 */
package app.dynamic.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import app.text.SpannableBuilder
import app.base.BaseActivity
import app.databinding.DynamicPopularBinding
import app.config.ConfigManager
import app.config.TimeFormat
import app.config.VipStyler
import app.span.ConversationSpanFactory
import app.comment.CommentSender
import app.api.AccountManager
import zyx.unico.sdk.basic.InputActivity
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.main.dynamic.details.DynamicDetailsActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

/**
 * The binding defaults to inflating DynamicPopularBinding against the parent without attaching it.
 * The callback receives an action key plus a value taken from the item tag.
 */
class DynamicPopularViewHolder(
    viewGroup: ViewGroup,
    private val callback: (String, Any?) -> Unit,
    private val binding: DynamicPopularBinding = DynamicPopularBinding.inflate(
        LayoutInflater.from(viewGroup.context), viewGroup, false
    )
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Computed on first access and then cached for the holder's life, so later changes to the
     * config switch or the current user's gender are not seen by this holder.
     */
    val vipFemale: Boolean by lazy {
        ConfigManager.instance.isAnchorRecommendJallalixEnabled() && Util.currentUser().gender == 2
    }

    init {
        with(ViewUtils) {
            binding.letterButton.debounceClick {
                // Passes the tag uncast, while the more button below passes it only when it is a
                // DynamicItemBean and null otherwise.
                callback("LETTER_CLICK", itemView.tag)
            }
            binding.letterButtonText.debounceClick {
                callback("LETTER_CLICK", itemView.tag)
            }
            binding.imgDynamicPopularMore.debounceClick {
                callback("item_more_click", itemView.tag as? DynamicItemBean)
            }
            binding.imgDynamicPopularLike.debounceClick {
                // Praise is sent only for a bound item whose isPraise is 0 and whose dynamicId is
                // non-zero, so a tap on an already praised post does nothing.
                val item = itemView.tag as? DynamicItemBean ?: return@debounceClick
                if (item.isPraise != 0) return@debounceClick
                val dynamicId = item.dynamicId
                if (dynamicId != 0) {
                    CommentSender.praise(dynamicId, 1)
                }
            }
            binding.imgDynamicPopularComment.debounceClick {
                val item = itemView.tag as? DynamicItemBean ?: return@debounceClick
                // The input callback captures the item at tap time, so the comment still targets
                // this post even if the holder is rebound while the input screen is open.
                InputActivity.show(
                    it.context, true,
                    48,
                    "发表评论", "", false, false, CommentInputCallback(it, item)
                )
            }
            itemView.debounceClick {
                // Taps are ignored unless the view sits in a BaseActivity and an item is bound.
                val activity = ViewUtils.findActivity(it) as? BaseActivity ?: return@debounceClick
                val item = itemView.tag as? DynamicItemBean ?: return@debounceClick
                // The name is built from the view's string form, giving each holder view its own
                // transition name before it is handed to the details screen.
                itemView.transitionName = "transitionName$itemView"
                DynamicDetailsActivity.startDetails(activity, itemView, item)
            }
            binding.imgDynamicPopularHead.debounceClick {
                val activity = ViewUtils.findActivity(it) as? BaseActivity ?: return@debounceClick
                val item = itemView.tag as? DynamicItemBean ?: return@debounceClick
                UserInfoActivity.start(activity, item.memberId)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindItem(item: DynamicItemBean) {
        // Set first so the listeners from init act on this item rather than on the one last bound
        // to a recycled holder.
        itemView.tag = item
        binding.imgDynamicPopularHead.setAvatar(
            item.profilePicture,
            item.headframeUrl,
            Util.dp2px(34)
        )

        // 更新私聊按钮显示状态
        updateLetterButtonVisibility(item)

        binding.txtDynamicPopularNickname.text = SpannableBuilder().also {
            ConversationSpanFactory.appendNickname(it, item.nickName, item.nobleLevel)
        }
        binding.txtDynamicPopularNicknameSuffix.text = SpannableBuilder().also {
            val context = binding.txtDynamicPopularNickname.context
            ConversationSpanFactory.appendGenderAge(
                it,
                context,
                item.gender,
                item.age
            )
            ConversationSpanFactory.appendNobleLevel(it, context, item.nobleLevel)
            ConversationSpanFactory.appendVip(it, context, item.vipFlag)
            ConversationSpanFactory.appendRealPerson(it, context, item.realPersonStatus)
            ConversationSpanFactory.appendChatFlag(it, context, item.chatFlagText)
        }
        VipStyler.applyVipStyle(
            item.vipFlag,
            binding.txtDynamicPopularNickname
        )
        binding.txtDynamicPopularContent.text = item.dynamicContent
        binding.txtDynamicPopularContent.visibility =
            if (item.dynamicContent.isNotEmpty()) View.VISIBLE else View.GONE

        // With no position the label is just the relative time. Otherwise it is the position, a
        // dot, then the time, so position "A" gives "A." followed by the time.
        if (item.position.isNullOrEmpty()) {
            binding.txtDynamicPopularTime.text = TimeFormat.formatRelative(
                System.currentTimeMillis(),
                item.createTime
            )
        } else {
            binding.txtDynamicPopularTime.text = item.position + "." + TimeFormat.formatRelative(
                System.currentTimeMillis(),
                item.createTime
            )
        }

        // Only isPraise equal to 1 shows the liked icon; any other value shows the unliked one.
        binding.imgDynamicPopularLike.setCompoundDrawables(
            Util.getDrawable(
                if (item.isPraise == 1) R.mipmap.img_dynamic_liked else R.mipmap.img_dynamic_unlike
            ),
            null, null, null
        )
        binding.imgDynamicPopularLike.text = item.dynamicPraiseNum.toString()
        binding.imgDynamicPopularComment.text = item.dynamicCommentNum.toString()

        // Type 2 hides the picture area; any other type hands its type and image list to
        // layPictures.
        if (item.dynamicType == 2) {
            binding.layPictures.visibility = View.GONE
        } else {
            binding.layPictures.bind(item.dynamicType, item.dynamicImgList)
        }
        binding.layComments.bindComments(item)
    }

    /**
     * 设置私聊按钮是否可见
     * 隐藏条件：
     * 1. 当前用户自己发布的动态
     * 2. ConfigManager.isLetterHidden() 为 true
     */
    fun updateLetterButtonVisibility(item: DynamicItemBean) {
        // 默认显示
        binding.letterButton.visibility = View.VISIBLE
        binding.letterButtonText.visibility = View.VISIBLE

        // 只读取开关值，结果不参与判断
        vipFemale

        // 检查是否是当前用户自己发布的动态，如果是则隐藏私聊按钮
        val currentUser = Util.currentUser()
        // The two checks are independent: either one hides both the icon and the text button, and
        // only the reset at the top of this method shows them again.
        if (item.memberId == currentUser.id) {
            binding.letterButton.visibility = View.GONE
            binding.letterButtonText.visibility = View.GONE
        }
        if (ConfigManager.instance.isLetterHidden()) {
            binding.letterButton.visibility = View.GONE
            binding.letterButtonText.visibility = View.GONE
        }
    }

    /**
     * Holds the tapped view only to get a Context when sending.
     */
    private class CommentInputCallback(
        private val view: View,
        private val item: DynamicItemBean
    ) : InputActivity.InputCallback {
        override fun onInput(content: CharSequence) {
            // Sends the text with the current account and the post's id; the 1 and null are fixed
            // arguments whose meaning belongs to CommentSender.
            CommentSender.send(
                view.context,
                AccountManager.currentAccount(),
                item.dynamicId,
                1,
                content.toString(),
                null
            )
        }

    }
}
