/*
 * Binds one popular-feed post to a list row and forwards taps to the caller's callback as named
 * events. bind stores the post in itemView.tag. The click handlers, showCoverImage and
 * showVideoIcon read the post back from that tag, so they act on whichever post was bound last.
 * Video playback goes through the shared VideoPlayer object: showCoverImage starts it for a video
 * post, showVideoIcon pauses it and releaseVideo releases it.
 */
package app.dynamic.popular

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.TimeFormat
import app.config.VipStyler
import app.databinding.DynamicPopularBinding
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import app.dynamic.manager.VideoPlayer
import com.hiquan.R
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.main.dynamic.widgets.PraiseListView
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class DynamicPopularViewHolder(
    parent: ViewGroup,
    private val callback: (eventName: String, data: Any?) -> Unit,
    private val binding: DynamicPopularBinding = DynamicPopularBinding.inflate(
        LayoutInflater.from(parent.context), parent, false
    )
) : RecyclerView.ViewHolder(binding.root) {

    private val praiseListener = object : PraiseListView.Listener() {}

    init {
        // The whole-row click passes the row view itself, while the other three handlers pass the
        // bound post.
        itemView.debounceClick {
            callback.invoke("item_square_click", itemView)
        }
        binding.imgDynamicPopularMore.debounceClick {
            // The safe cast yields null if bind has not run yet, so the callback must accept a
            // null post.
            callback.invoke("item_more_click", itemView.tag as? DynamicItemBean?)
        }
        binding.imgDynamicPopularComment.debounceClick {
            callback.invoke("item_comment_click", itemView.tag as? DynamicItemBean?)
        }
        binding.imgDynamicPopularLike.debounceClick {
            callback.invoke("item_like_click", itemView.tag as? DynamicItemBean?)
        }

    }
    // 显示视频封面图
    fun showCoverImage() {
        val tag =itemView.tag as? DynamicItemBean
        // Only posts with dynamicType 1 are treated as video; for those, the first entry's imgUrl
        // is played in localVideoView and the play icon is hidden.
        if (tag != null && tag.dynamicType == 1) {
            val item = tag.dynamicImgList?.firstOrNull()
            // If the list is null or empty, or the entry's imgUrl is null, nothing plays and the
            // icon keeps its current visibility.
            if (item != null){
                 item.imgUrl?.let {
                     VideoPlayer.play(binding.layPictures.binding.localVideoView, it)
                     binding.layPictures.binding.videoIcon.visibility = View.GONE
                 }
            }
        }
    }

    fun showVideoIcon() {
        val tag = itemView.tag as? DynamicItemBean
        val isVideoTag = tag?.dynamicType == 1
        if (isVideoTag) {
            // pause takes no view argument. The icon is shown again so the row looks idle.
            VideoPlayer.pause()
            binding.layPictures.binding.videoIcon.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: DynamicItemBean) {

        // The tag is set first so later clicks and the video methods see this post. Rows are
        // recycled, so each bind replaces the previous post.
        itemView.tag = item

        binding.imgDynamicPopularHead.setAvatar(item.profilePicture, item.headframeUrl, Util.dp2px(34))
        // The nickname comes first, then a space, then the badge spans in this fixed order.
        binding.txtDynamicPopularNickname.text = SpannableBuilder()
            .also { sb ->
                ConversationSpanFactory.appendNickname(sb, item.nickName, item.nobleLevel)
                sb.append(" ")
                val ctx = binding.txtDynamicPopularNickname.context
                ConversationSpanFactory.appendNobleLevel(sb, ctx, item.nobleLevel)
                ConversationSpanFactory.appendVip(sb, ctx, item.vipFlag)
                ConversationSpanFactory.appendGenderAge(sb, ctx, item.gender, item.age)
                ConversationSpanFactory.appendRealPerson(sb, ctx, item.realPersonStatus)
                ConversationSpanFactory.appendChatFlag(sb, ctx, item.chatFlagText)
            }
        VipStyler.applyVipStyle(item.vipFlag, binding.txtDynamicPopularNickname)

        // Content is hidden when null or empty. The else branch shows it again because a recycled
        // row may have hidden it.
        if (TextUtils.isEmpty(item.dynamicContent)) {
            binding.txtDynamicPopularContent.visibility = View.GONE
        } else {
            binding.txtDynamicPopularContent.visibility = View.VISIBLE
            binding.txtDynamicPopularContent.text = item.dynamicContent
        }
        // With position "X", the time text reads "X." followed by the relative time; with no
        // position, only the relative time is shown.
        if (TextUtils.isEmpty(item.position))
            binding.txtDynamicPopularTime.text = TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)
        else
            binding.txtDynamicPopularTime.text = item.position + "." + TimeFormat.formatRelative(System.currentTimeMillis(), item.createTime)
        // Any isPraise value other than 1 shows the unliked drawable.
        if (item.isPraise == 1) {
            binding.imgDynamicPopularLike.setCompoundDrawables(
                Util.getDrawable(R.mipmap.img_dynamic_liked),
                null,
                null,
                null
            )
        } else {
            binding.imgDynamicPopularLike.setCompoundDrawables(
                Util.getDrawable(R.mipmap.img_dynamic_unlike),
                null,
                null,
                null
            )
        }
        binding.imgDynamicPopularLike.text = item.dynamicPraiseNum.toString()
        binding.imgDynamicPopularComment.text = item.dynamicCommentNum.toString()


        // Type 2 hides the picture area. Other types pass the type and the image list to
        // layPictures.bind.
        if (item.dynamicType == 2) {
            binding.layPictures.visibility = View.GONE
        } else {
            binding.layPictures.bind(item.dynamicType, item.dynamicImgList)
        }
        binding.layComments.bindComments(item)
    }

     fun  releaseVideo(){
         VideoPlayer.release()
     }

    /**
     * Delegates to showCoverImage, so for a video post it starts playback again.
     */
    fun refreshCover (){
        showCoverImage()
    }
}
