// Stand-in for RongCloud IMLib (2.x/4.x API, no registry serves it): the message store, kept in
// memory for the life of the process. Messages are stored as their type's name and the bytes of
// encode(), and read back through the registered type, as the SDK's local database does. Sending
// stores the message and delivers it to its conversation (there is no IM server here). Callbacks
// run at once, on the caller's thread.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    public enum ErrorCode { PARAMETER_ERROR, MESSAGE_TYPE_NOT_REGISTERED }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    /** How the kit's screens hear of changes to the store. */
    public interface StoreListener {
        void onMessageAdded(Message message);

        void onMessagesDeleted(int[] messageIds);
    }

    private static final class Stored {
        int id;
        Conversation.ConversationType type;
        String targetId;
        String senderUserId;
        Message.MessageDirection direction;
        int flag;
        long sentTime;
        String objectName;
        byte[] data;
        String extra;
        boolean destruct;
        long destructTime;
    }

    private static RongIMClient instance = new RongIMClient();
    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<Integer, Stored> messages = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<StoreListener> listeners = new ArrayList<>();
    private int nextId = 1;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A new process: an empty store with no types registered. */
    public static void init() {
        instance = new RongIMClient();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        instance.types.put(tag.value(), type);
    }

    public void addStoreListener(StoreListener listener) {
        listeners.add(listener);
    }

    public void removeStoreListener(StoreListener listener) {
        listeners.remove(listener);
    }

    /** Stores a message that came in from [senderUserId]. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        store(type, targetId, senderUserId, Message.MessageDirection.RECEIVE, receivedStatus.getFlag(), content, sentTime, callback);
    }

    /** Sends [message]: it is stored as sent and delivered to its conversation. */
    public void sendMessage(Message message, String pushContent, String pushData, ResultCallback<Message> callback) {
        store(message.getConversationType(), message.getTargetId(), null, Message.MessageDirection.SEND, 0,
                message.getContent(), System.currentTimeMillis(), callback);
    }

    private void store(Conversation.ConversationType type, String targetId, String senderUserId,
                       Message.MessageDirection direction, int flag, MessageContent content, long sentTime,
                       ResultCallback<Message> callback) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        if (type == null || targetId == null || tag == null) {
            if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (types.get(tag.value()) != content.getClass()) {
            if (callback != null) callback.onError(ErrorCode.MESSAGE_TYPE_NOT_REGISTERED);
            return;
        }
        Stored s = new Stored();
        s.id = nextId++;
        s.type = type;
        s.targetId = targetId;
        s.senderUserId = senderUserId;
        s.direction = direction;
        s.flag = flag;
        s.sentTime = sentTime;
        s.objectName = tag.value();
        s.data = content.encode();
        s.destruct = content.isDestruct();
        s.destructTime = content.getDestructTime();
        Message message = read(s);
        if (tag.flag() != MessageTag.NONE) {
            messages.put(s.id, s);
            Conversation c = conversation(type, targetId);
            c.setLatestMessage(message);
            boolean counted = (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
            if (direction == Message.MessageDirection.RECEIVE && counted && (flag & Message.ReceivedStatus.READ) == 0) {
                c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            }
        }
        if (callback != null) callback.onSuccess(message);
        for (StoreListener l : new ArrayList<>(listeners)) l.onMessageAdded(message);
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        String key = type + "/" + targetId;
        Conversation c = conversations.get(key);
        if (c == null) conversations.put(key, c = new Conversation(type, targetId));
        return c;
    }

    /** A stored message as the app sees it: its content decoded by the registered type. */
    private Message read(Stored s) {
        Message m = new Message();
        m.setMessageId(s.id);
        m.setConversationType(s.type);
        m.setTargetId(s.targetId);
        m.setSenderUserId(s.senderUserId);
        m.setMessageDirection(s.direction);
        m.setReceivedStatus(new Message.ReceivedStatus(s.flag));
        m.setSentTime(s.sentTime);
        m.setObjectName(s.objectName);
        m.setExtra(s.extra);
        Class<? extends MessageContent> type = types.get(s.objectName);
        if (type != null) {
            try {
                Constructor<? extends MessageContent> c = type.getConstructor(byte[].class);
                MessageContent content = c.newInstance((Object) s.data);
                content.setDestruct(s.destruct);
                content.setDestructTime(s.destructTime);
                m.setContent(content);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName() + " needs a public (byte[]) constructor", e);
            }
        }
        return m;
    }

    /** Up to [count] messages older than [oldestMessageId] (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        List<Stored> all = new ArrayList<>(messages.values());
        for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
            Stored s = all.get(i);
            if (s.type == type && s.targetId.equals(targetId) && (oldestMessageId < 0 || s.id < oldestMessageId)) list.add(read(s));
        }
        callback.onSuccess(list);
    }

    /** The conversation, or null when it holds nothing. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        callback.onSuccess(conversations.get(type + "/" + targetId));
    }

    /** The conversations that hold messages, the latest message's first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) if (c.getLatestMessage() != null) list.add(c);
        list.sort((a, b) -> Long.compare(b.getLatestMessage().getSentTime(), a.getLatestMessage().getSentTime()));
        callback.onSuccess(list);
    }

    /** Marks the conversation's received messages read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (Stored s : messages.values()) {
            if (s.type == type && s.targetId.equals(targetId) && s.direction == Message.MessageDirection.RECEIVE) {
                s.flag |= Message.ReceivedStatus.READ;
            }
        }
        Conversation c = conversations.get(type + "/" + targetId);
        if (c != null) c.setUnreadMessageCount(0);
        if (callback != null) callback.onSuccess(true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> callback) {
        Stored s = messages.get(messageId);
        if (s != null) s.flag = status.getFlag();
        answer(s != null, callback);
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        Stored s = messages.get(messageId);
        if (s != null) s.extra = value;
        answer(s != null, callback);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        for (int id : messageIds) {
            Stored s = messages.remove(id);
            if (s == null) continue;
            Conversation c = conversations.get(s.type + "/" + s.targetId);
            Stored latest = null;
            for (Stored o : messages.values()) if (o.type == s.type && o.targetId.equals(s.targetId)) latest = o;
            if (c != null) c.setLatestMessage(latest == null ? null : read(latest));
        }
        if (callback != null) callback.onSuccess(true);
        for (StoreListener l : new ArrayList<>(listeners)) l.onMessagesDeleted(messageIds);
    }

    private static void answer(boolean found, ResultCallback<Boolean> callback) {
        if (callback == null) return;
        if (found) callback.onSuccess(true);
        else callback.onError(ErrorCode.PARAMETER_ERROR);
    }

    /** The link to the IM server, as the kit reports it; the stand-in's store needs none, so it is always connected. */
    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, CONNECTING, UNCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    private static ConnectionStatusListener connectionStatusListener;

    /** The one listener told of every change of the connection (the stand-in's never changes). */
    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }
}
