// Stand-in for RongCloud IMKit (2.x/4.x API, no registry serves it): the kit's entry. init()
// starts with an empty in-memory store (RongIMClient) and the kit's own text and voice rows; the
// app registers its message types and the providers that draw them (one provider per type, a
// later one replacing the kit's), and the provider that draws the conversation list's rows of
// each conversation type (the kit's private row until the app registers its own).
package io.rong.imkit;

import android.content.Context;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.HQVoiceMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.HQVoiceMessage;
import io.rong.message.TextMessage;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider<?>> conversationTemplates = new HashMap<>();

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
        AudioPlayManager.getInstance().stopPlay();
        RongIMClient.init();
        RongUserInfoManager.init();
        instance.templates.clear();
        registerMessageType(TextMessage.class);
        registerMessageType(HQVoiceMessage.class);
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new HQVoiceMessageItemProvider());
        instance.conversationTemplates.clear();
        registerConversationTemplate(new PrivateConversationProvider());
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Draws the rows of the type its @ProviderTag names. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        instance.templates.put(tag.messageContent(), provider);
    }

    /** The provider registered for a message type, or null. */
    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public void sendMessage(Message message, String pushContent, String pushData, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, status, callback);
    }

    public void setMessageExtra(int messageId, String value, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageExtra(messageId, value, callback);
    }

    /** Puts a member into the user-info cache; the kit's screens that show the member draw them again. */
    public void refreshUserInfoCache(UserInfo info) {
        RongUserInfoManager.getInstance().setUserInfo(info);
        RongIMClient.getInstance().notifyUserInfoUpdated(info);
    }

    /** Answers for a member the cache lacks: the member now, or null and later refreshUserInfoCache. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider);
    }

    /** Connects to the IM server as the member of [token] (see RongIMClient). */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /** Draws the conversation list's rows of the type its @ConversationProviderTag names. */
    public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass().getName() + " has no @ConversationProviderTag");
        instance.conversationTemplates.put(tag.conversationType(), provider);
    }

    /** The provider registered for a conversation type, or null. */
    public IContainerItemProvider.ConversationProvider<?> getConversationTemplate(Conversation.ConversationType type) {
        return conversationTemplates.get(type.name().toLowerCase(Locale.ROOT));
    }
}
