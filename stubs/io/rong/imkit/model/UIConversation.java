// Stand-in for RongCloud IMKit (2.x/4.x API): a conversation as a conversation list shows it; its
// text is the latest message's summary from the provider registered for that message's type, its
// title the one the provider registered for its conversation type gives.
package io.rong.imkit.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * obtain fixes the summary and title once, and the class has no setters, unlike IMKit's
 * UIConversation, which the conversation list updates through setters such as
 * setUIConversationTitle; a name that arrives later shows only in a newly obtained object.
 */
public class UIConversation {
    private final Conversation conversation;
    private final Spannable conversationContent;
    private final String title;

    private UIConversation(Conversation conversation, Spannable content, String title) {
        this.conversation = conversation;
        this.conversationContent = content;
        this.title = title;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static UIConversation obtain(Context context, Conversation conversation) {
        MessageContent content = conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
        IContainerItemProvider.MessageProvider provider = content == null ? null : RongIM.getInstance().getMessageTemplate(content.getClass());
        Spannable summary = provider == null ? new SpannableString("") : provider.getContentSummary(context, content);
        IContainerItemProvider.ConversationProvider<?> template = RongIM.getInstance().getConversationTemplate(conversation.getConversationType());
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        String title = template != null ? template.getTitle(conversation.getTargetId())
                : user == null || user.getName() == null ? conversation.getTargetId() : user.getName();
        return new UIConversation(conversation, summary == null ? new SpannableString("") : summary, title);
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    /** The latest message's time, 0 when there is none. */
    public long getUIConversationTime() {
        return conversation.getLatestMessage() == null ? 0 : conversation.getLatestMessage().getSentTime();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
    }
}
