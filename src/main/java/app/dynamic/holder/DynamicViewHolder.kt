/*
 * Shows one feed post in a RecyclerView row and turns taps on it into callbacks, praise or comment
 * requests, or screen launches. The bound DynamicItemBean lives in itemView.tag: bind stores it,
 * and every click handler and both cover methods read it back and return early when it is missing.
 * Listeners are set once in init and survive rebinding, so they read the tag at tap time. Cover
 * work goes through the shared VideoPlayer object and applies only to dynamicType 1.
 */
package app.dynamic.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.base.BaseActivity
import app.config.ConfigManager
import app.config.TimeFormat
import app.config.VipStyler
import app.databinding.ItemDynamicBinding
import app.comment.CommentSender
import app.dynamic.manager.VideoPlayer
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import com.hiquan.R
import zyx.unico.sdk.basic.InputActivity
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.main.dynamic.details.DynamicDetailsActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DynamicViewHolder(
    parent: ViewGroup,
    private val callback: (String, Any?) -> Unit,
    private val binding: ItemDynamicBinding = ItemDynamicBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false,
    ),
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Evaluated at most once per holder, so the config flag and current user read on first access
     * stay fixed for this holder's lifetime even if they change later.
     */
    private val vipFemaleLazy = lazy(FemaleVipCheck)
    val vipFemale: Boolean get() = vipFemaleLazy.value

    /**
     * True only when the config switch is on and the current user's gender field equals 2.
     */
    object FemaleVipCheck : () -> Boolean {
        override fun invoke(): Boolean =
            ConfigManager.instance.isAnchorRecommendJallalixEnabled()
                    && Util.currentUser().gender == 2
    }

    init {
        binding.letterButton.debounceClick {
            // The tag is passed untyped here, while the more button passes the bean or null when
            // the tag is not a DynamicItemBean.
            callback("LETTER_CLICK", itemView.tag)
        }

        binding.imgDynamicPopularMore.debounceClick {
            callback("item_more_click", itemView.tag as? DynamicItemBean)
        }

        binding.imgDynamicPopularLike.debounceClick {
            val bean = itemView.tag as? DynamicItemBean ?: return@debounceClick
            // Sends a praise only for a post not yet praised and with a nonzero id; neither the
            // bean nor the icon changes here, so the row shows it only after a rebind.
            if (bean.isPraise == 0 && bean.dynamicId != 0) {
                CommentSender.praise(bean.dynamicId, 1)
            }
        }

        binding.imgDynamicPopularComment.debounceClick {
            val bean = itemView.tag as? DynamicItemBean ?: return@debounceClick
            val context = it.context
            InputActivity.show(
                context, true, 48, "发表评论", "",
                false, false, object : InputActivity.InputCallback {
                    override fun onInput(inputText: CharSequence) {
                        // The bean was captured when the button was tapped, so rebinding the row
                        // while the input screen is open does not change the target post.
                        CommentSender.send(
                            context,
                            AccountManager.currentAccount(),
                            bean.dynamicId,
                            1,
                            inputText.toString(),
                            null,
                        )
                    }
                },
            )
        }

        itemView.debounceClick {
            val context = ViewUtils.findActivity(it) as? BaseActivity ?: return@debounceClick
            val bean = itemView.tag as? DynamicItemBean ?: return@debounceClick
            // Set just before the start so the shared-element transition can match this view;
            // built from the view's string form, so it varies between row views.
            itemView.transitionName = "transitionName$itemView"
            DynamicDetailsActivity.startDetails(context, itemView, bean)
        }

        binding.imgDynamicPopularHead.debounceClick {
            val context = ViewUtils.findActivity(it) as? BaseActivity ?: return@debounceClick
            val bean = itemView.tag as? DynamicItemBean ?: return@debounceClick
            UserInfoActivity.start(context, bean.memberId)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: DynamicItemBean) {
        itemView.tag = item
        binding.imgDynamicPopularHead.setAvatar(
            item.profilePicture,
            item.headframeUrl,
            Util.dp2px(34),
        )
        updateLetterButton(item)
        // One span sequence: name, a space, then noble level, VIP, gender and age, real-person and
        // chat flag segments in that order.
        binding.txtDynamicPopularNickname.text = SpannableBuilder()
            .apply {
                ConversationSpanFactory.appendNickname(this, item.nickName, item.nobleLevel)
                append(" ")
                ConversationSpanFactory.appendNobleLevel(this, binding.txtDynamicPopularNickname.context, item.nobleLevel)
                ConversationSpanFactory.appendVip(this, binding.txtDynamicPopularNickname.context, item.vipFlag)
                ConversationSpanFactory.appendGenderAge(this, binding.txtDynamicPopularNickname.context, item.gender, item.age)
                ConversationSpanFactory.appendRealPerson(this, binding.txtDynamicPopularNickname.context, item.realPersonStatus)
                ConversationSpanFactory.appendChatFlag(this, binding.txtDynamicPopularNickname.context, item.chatFlagText)
            }
        VipStyler.applyVipStyle(item.vipFlag, binding.txtDynamicPopularNickname)
        binding.txtDynamicPopularContent.text = item.dynamicContent
        binding.txtDynamicPopularContent.isVisible = item.dynamicContent.isNotEmpty()
        // With position P and relative time T the text reads "P.T"; a null or empty position shows
        // T alone.
        if (item.position.isNullOrEmpty()) {
            binding.txtDynamicPopularPosition.text =
                TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)
        } else {
            binding.txtDynamicPopularPosition.text =
                "${item.position}.${TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)}"
        }
        binding.imgDynamicPopularLike.setCompoundDrawables(
            Util.getDrawable(
                if (item.isPraise == 1) R.mipmap.img_dynamic_liked else R.mipmap.img_dynamic_unlike,
            ),
            null,
            null,
            null,
        )
        binding.imgDynamicPopularLike.text = "${item.dynamicPraiseNum}"
        binding.imgDynamicPopularComment.text = "${item.dynamicCommentNum}"
        // Type 2 hides the picture layout; every other type hands the type and image list to the
        // layout's own bind.
        if (item.dynamicType == 2) {
            binding.layPictures.isGone = true
        } else {
            binding.layPictures.bind(item.dynamicType, item.dynamicImgList)
        }
        binding.layComments.bindComments(item)
    }

    fun updateLetterButton(bean: DynamicItemBean) {
        // Reset to visible because a previous bind of this recycled row may have hidden it; the
        // checks below can only hide it.
        binding.letterButton.isVisible = true
        // only initialises the lazy flag; the value is not used here
        vipFemale
        if (bean.memberId == Util.currentUser().id) {
            binding.letterButton.isGone = true
        }
        val hideLetterButton = ConfigManager.instance.isLetterHidden()
        if (hideLetterButton) {
            binding.letterButton.isGone = true
        }
    }

    fun showVideoIcon() {
        val bean = itemView.tag as? DynamicItemBean ?: return
        if (bean.dynamicType == 1) {
            VideoPlayer.prepareCover()
            val coverView = binding.layPictures.binding.videoIcon
            coverView.isVisible = true
        }
    }

    fun loadVideoCover() {
        val bean = itemView.tag as? DynamicItemBean ?: return
        if (bean.dynamicType == 1) {
            // An absent list, an empty list or a null first URL ends the call without touching the
            // player or the icon.
            val url = bean.dynamicImgList
                ?.firstOrNull()
                ?.imgUrl
                ?: return
            VideoPlayer.attachCover(
                binding.layPictures.binding.localVideoView,
                url,
            )
            // Hides the icon that showVideoIcon made visible, once the cover is attached.
            binding.layPictures.binding.videoIcon.isGone = true
        }
    }

    fun releaseVideo() {
        // Stops the shared player without reading the tag.
        VideoPlayer.stop()
    }
}
