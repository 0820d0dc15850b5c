/*
 * Shows a user profile card as a chat message, stretched to the full screen width. bindView parses
 * the message content into a PrivateDetailBean and passes it to the UserInfoCardLayout root. It
 * also sets a callback that opens that user's profile page.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.bean.PrivateDetailBean
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.UserInfoCardMessage
import zyx.unico.sdk.main.letter.widgets.UserInfoCardLayout
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util

@ProviderTag(
    messageContent = UserInfoCardMessage::class, showProgress = false,
    centerInHorizontal = true,
    showSummaryWithName = false,
    showPortrait = false
)
class UserInfoCardProvider : IContainerItemProvider.MessageProvider<UserInfoCardMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        // bindView casts this root to UserInfoCardLayout and its layout params to
        // FrameLayout.LayoutParams, so the layout file and the parent must supply those types.
        return LayoutInflater.from(context).inflate(R.layout.item_user_info_card, group, false)
    }

    override fun bindView(
        v: View, position: Int, content: UserInfoCardMessage,
        message: UIMessage
    ) {
        val bean = Util.parseBean(content.content, PrivateDetailBean::class.java)
        (v as UserInfoCardLayout).apply {
            set(bean)
            setCallback { view, data ->
                if (view.context is ConversationActivity)
                    UserInfoActivity.start(view.context, data.memberId)
            }
        }


        // The width is written back through layoutParams, so it takes effect on the next layout
        // pass.
        val params = v.layoutParams as FrameLayout.LayoutParams
        params.width = Util.screenWidth()
        v.layoutParams = params
    }

    override fun getContentSummary(data: UserInfoCardMessage): Spannable? {
        // An empty summary means this message adds no preview text.
        return SpannableString("")
    }

    override fun onItemClick(view: View, position: Int, content: UserInfoCardMessage, message: UIMessage) {
    }



}
