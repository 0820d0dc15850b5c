/*
 * Renders one post in a feed list: avatar, nickname with a badge suffix, text, place and time,
 * like and comment counts, an image grid and a bottom comment area. Taps are sent through one
 * callback keyed by a string. `bind` stores the post in `itemView.tag`, and the listeners set up
 * in `init` read it back at tap time, so `bind` must come before any click. `updateLetterButton`
 * and `bindPraiseCounts` are public and each rewrites only its own views, so they can refresh the
 * letter buttons or the like state without a full rebind.
 */
package dynamic.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.jallalix.JallalixTracker
import app.config.ConfigManager as AppConfigManager
import app.config.TimeFormat
import app.config.VipStyler
import app.databinding.DynamicPopularBinding
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.main.dynamic.widgets.PraiseListView
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.Util

class DynamicPopularViewHolder(
    parent: ViewGroup,
    private val callback: (type: String, value: Any?) -> Unit,
    private val binding: DynamicPopularBinding = DynamicPopularBinding.inflate(
        LayoutInflater.from(parent.context), parent, false
    )
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Lazy, so it is computed at most once per holder, on first access. It is true only when the
     * config flag is on and the current user's gender equals 2.
     */
    private val vipFemaleFlag: Boolean by lazy {
        AppConfigManager.instance.isAnchorRecommendJallalixEnabled() && Util.currentUser().gender == 2
    }

    private val praiseListener = object : PraiseListView.Listener() {}

    init {
        // Each listener casts the tag at tap time, so a recycled holder reports whichever post it
        // was last bound to.
        binding.imgDynamicPopularHead.debounceClick {
            callback("DETAILS_HEAD_CLICK", itemView.tag as? DynamicItemBean)
        }

        binding.imgDynamicPopularLike.debounceClick {
            callback("DETAILS_LIKE_CLICK", itemView.tag as? DynamicItemBean)
        }

        binding.imgDynamicPopularComment.debounceClick {
            callback("DETAILS_COMMENT_CLICK", itemView.tag as? DynamicItemBean)
        }

        binding.imgDynamicPopularMore.debounceClick {
            callback("DETAILS_MORE_MENU_CLICK", itemView.tag as? DynamicItemBean)
        }

        // The letter icon and its text label both send the same event.
        binding.letterButton.debounceClick {
            val item = itemView.tag as DynamicItemBean
            callback("LETTER_CLICK", item)
        }

        binding.letterButtonText.debounceClick {
            val item = itemView.tag as DynamicItemBean
            callback("LETTER_CLICK", item)
        }
    }

    /**
     * Both views start out VISIBLE on every call, so a recycled row that was hidden for an earlier
     * post is shown again. Either hiding rule below then hides both views on its own.
     */
    fun updateLetterButton(bean: DynamicItemBean) {
        if (!JallalixTracker.hasChattedUp(bean.memberId)) {
            val jallaLixStatus = bean.jallaLixStatus
        }

        binding.letterButton.visibility = View.VISIBLE
        binding.letterButtonText.visibility = View.VISIBLE

        // Initializes the lazy flag; its value is not used here.
        vipFemaleFlag

        // Hidden on the current user's own posts.
        if (bean.memberId == Util.currentUser().id) {
            binding.letterButton.visibility = View.GONE
            binding.letterButtonText.visibility = View.GONE
        }

        if (AppConfigManager.instance.isLetterHidden()) {
            binding.letterButton.visibility = View.GONE
            binding.letterButtonText.visibility = View.GONE
        }
    }

    /**
     * Only `isPraise == 1` shows the liked icon; any other value shows the unliked one.
     */
    fun bindPraiseCounts(bean: DynamicItemBean) {
        if (bean.isPraise == 1) {
            binding.imgDynamicPopularLike.setCompoundDrawables(
                Util.getDrawable(com.hiquan.R.mipmap.img_dynamic_liked),
                null,
                null,
                null
            )
        } else {
            binding.imgDynamicPopularLike.setCompoundDrawables(
                Util.getDrawable(com.hiquan.R.mipmap.img_dynamic_unlike),
                null,
                null,
                null
            )
        }
        // Counts are shown as plain number strings with no formatting.
        binding.imgDynamicPopularLike.text = bean.dynamicPraiseNum.toString()
        binding.imgDynamicPopularComment.text = bean.dynamicCommentNum.toString()
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: DynamicItemBean) {
        itemView.tag = item

        binding.imgDynamicPopularHead.setAvatar(
            item.profilePicture,
            item.headframeUrl,
            Util.dp2px(34)
        )
        // The nickname and its badges go into separate views. The suffix is built in a fixed
        // order: gender and age, noble level, VIP, real person, then chat flag.
        binding.txtDynamicPopularNickname.text = SpannableBuilder().apply {
            ConversationSpanFactory.appendNickname(this, item.nickName, item.nobleLevel)
        }

        binding.txtDynamicPopularNicknameSuffix.text = SpannableBuilder().apply {
            ConversationSpanFactory.appendGenderAge(this, binding.txtDynamicPopularNickname.context, item.gender, item.age)
            ConversationSpanFactory.appendNobleLevel(this, binding.txtDynamicPopularNickname.context, item.nobleLevel)
            ConversationSpanFactory.appendVip(this, binding.txtDynamicPopularNickname.context, item.vipFlag)
            ConversationSpanFactory.appendRealPerson(this, binding.txtDynamicPopularNickname.context, item.realPersonStatus)
            ConversationSpanFactory.appendChatFlag(this, binding.txtDynamicPopularNickname.context, item.chatFlagText)
        }
        // Runs after the nickname text is set, so the styling applies to the text just built.
        VipStyler.applyVipStyle(item.vipFlag, binding.txtDynamicPopularNickname)

        updateLetterButton(item)

        // Null or empty content hides the view. The other branch sets VISIBLE explicitly because
        // the row may be a recycled hidden one.
        if (TextUtils.isEmpty(item.dynamicContent)) {
            binding.txtDynamicPopularContent.visibility = View.GONE
        } else {
            binding.txtDynamicPopularContent.visibility = View.VISIBLE
            binding.txtDynamicPopularContent.text = item.dynamicContent
        }

        // With a position "P" and a relative time "T", the label reads "P.T". With no position it
        // is just "T".
        if (TextUtils.isEmpty(item.position)) {
            val timeText = TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)
            binding.txtDynamicPopularTime.text = timeText
        } else {
            val timeText = TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)
            binding.txtDynamicPopularTime.text = "${item.position}.$timeText"
        }

        bindPraiseCounts(item)

        // Type 2 hides the image grid; every other type passes its type and image list to the
        // grid.
        if (item.dynamicType == 2) {
            binding.layPictures.visibility = View.GONE
        } else {
            binding.layPictures.bind(item.dynamicType, item.dynamicImgList)
        }

        binding.layBottom.bindData(item, true)
        // A total comment count of zero or less picks the plain background; any positive count
        // picks the `_top` variant.
        binding.layBottom.setBackgroundResource(
            if (item.totalComment <= 0) com.hiquan.R.drawable.shape_f6f7f8_5 else com.hiquan.R.drawable.shape_f6f7f8_5_top
        )
    }
}
