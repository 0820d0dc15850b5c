/*
 * Draws a chat message that recommends up to three users as a card. newView inflates the item
 * layout and stores a ViewHolder in the root's tag. bindView reads that tag back, fills the title
 * and description, and parses the message's recommendList JSON into a list of
 * VirtualAssociateUserBean. It then fills one slot per entry. In each slot, the button opens a
 * conversation and the avatar opens the user's profile, and each tap is first tracked through
 * Analytics. The conversation-list summary is the same fixed text for every message.
 */
package zyx.unico.sdk.main.letter.template

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.reflect.TypeToken
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import app.config.Analytics
import app.databinding.RecommendItemBinding
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import zyx.unico.sdk.bean.VirtualAssociateUserBean
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/**
 * Links this provider to AiAssociateRecommendMessage and shows the item centred, with no portrait
 * and no send progress.
 */
@ProviderTag(messageContent = AiAssociateRecommendMessage::class, showProgress = false, centerInHorizontal = true, showPortrait = false, showSummaryWithName = false)
class AiAssociateRecommendMessageProvider: IContainerItemProvider.MessageProvider<AiAssociateRecommendMessage>() {
    /**
     * Shared by all three avatar slots and created once per provider, on first use; it rounds only
     * the top corners, with an 8dp radius.
     */
    val topCorners by lazy { RoundedCornersTransformation(Util.dp2px(8), 0, RoundedCornersTransformation.CornerType.TOP) }
    override fun newView(context: Context, group: ViewGroup): View {
        val binding = RecommendItemBinding.inflate(LayoutInflater.from(context), group, false)
        // bindView gets the binding back by casting this tag, so it can only bind views created
        // here.
        binding.root.tag = ViewHolder(binding)
        return binding.root
    }

    override fun bindView(view: View?, position: Int, aiAssociateRecommendMessage: AiAssociateRecommendMessage?, uiMessage: UIMessage?) {
        val holder = view?.tag as ViewHolder
        holder.binding.title.text = aiAssociateRecommendMessage?.title
        holder.binding.desc.text = aiAssociateRecommendMessage?.desc

        // Every bind replaces all three slots' contents and listeners, so a recycled view never
        // keeps data from an earlier message.
        aiAssociateRecommendMessage?.recommendList.let {
            // If fromJson returns null, the list is empty and every slot group is hidden. For
            // example, a two-element JSON array shows slots 1 and 2 and hides slot 3.
            val virtualAssociateUserBeans: List<VirtualAssociateUserBean> = Util.fromJson(it, object : TypeToken<List<VirtualAssociateUserBean>>() {}.type) ?: listOf()

            // Up to three recommended users, one slot each
            if (virtualAssociateUserBeans.isNotEmpty()) {
                holder.binding.view1Head.loadImage(virtualAssociateUserBeans[0].profilePicture, transformation = topCorners)
                holder.binding.view1Real.visibility = if (virtualAssociateUserBeans[0].realPersonStatus == 1) View.VISIBLE else View.GONE
                // The lambda captures this bind's list, so taps on a recycled view open the user
                // from the current message.
                holder.binding.view1Button.debounceClick {
                    Analytics.track("aiRecommendClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    ConversationActivity.start(it.context, virtualAssociateUserBeans[0].id, "")
                }
                holder.binding.view1Head.debounceClick {
                    Analytics.track("aiRecommendHeadClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    UserInfoActivity.start(it.context, virtualAssociateUserBeans[0].id)
                }
            }
            // Visibility is set outside the if, so a recycled view that once showed this slot
            // hides it again when the list is empty.
            holder.binding.view1Group.visibility = if (virtualAssociateUserBeans.isNotEmpty()) View.VISIBLE else View.GONE

            if (virtualAssociateUserBeans.size > 1) {
                holder.binding.view2Head.loadImage(virtualAssociateUserBeans[1].profilePicture, transformation = topCorners)
                holder.binding.view2Real.visibility = if (virtualAssociateUserBeans[1].realPersonStatus == 1) View.VISIBLE else View.GONE
                holder.binding.view2Button.debounceClick {
                    Analytics.track("aiRecommendClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    ConversationActivity.start(it.context, virtualAssociateUserBeans[1].id, "")
                }
                holder.binding.view2Head.debounceClick {
                    Analytics.track("aiRecommendHeadClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    UserInfoActivity.start(it.context, virtualAssociateUserBeans[1].id)
                }
            }
            // Same rule for the second slot: it shows only when at least two entries were parsed.
            holder.binding.view2Group.visibility = if (virtualAssociateUserBeans.size > 1) View.VISIBLE else View.GONE

            if (virtualAssociateUserBeans.size > 2) {
                holder.binding.view3Head.loadImage(virtualAssociateUserBeans[2].profilePicture, transformation = topCorners)
                holder.binding.view3Real.visibility = if (virtualAssociateUserBeans[2].realPersonStatus == 1) View.VISIBLE else View.GONE
                holder.binding.view3Button.debounceClick {
                    Analytics.track("aiRecommendClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    ConversationActivity.start(it.context, virtualAssociateUserBeans[2].id, "")
                }
                holder.binding.view3Head.debounceClick {
                    Analytics.track("aiRecommendHeadClick", hashMapOf("id" to Util.currentUser().id.toString()))
                    UserInfoActivity.start(it.context, virtualAssociateUserBeans[2].id)
                }
            }
            // The third slot shows only when three or more entries exist; entries after index 2
            // are never displayed.
            holder.binding.view3Group.visibility = if (virtualAssociateUserBeans.size > 2) View.VISIBLE else View.GONE
        }
    }

    /**
     * Left empty, because taps are handled by the per-slot listeners set in bindView.
     */
    override fun onItemClick(view: View?, position: Int, message: AiAssociateRecommendMessage?, uiMessage: UIMessage?) {
    }

    /**
     * Returns the same literal whatever the message holds, including a null message.
     */
    override fun getContentSummary(data: AiAssociateRecommendMessage?): Spannable {
        return SpannableString("真人推荐")
    }

    /**
     * Holds only the binding, so bindView can reach child views without looking them up again.
     */
    inner class ViewHolder(val binding: RecommendItemBinding)
}
