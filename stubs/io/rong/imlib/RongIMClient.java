// Stand-in for RongCloud IMLib (2.x/4.x API, no registry serves it): the message store, one per
// member connected, kept in memory for the life of the process. Messages are stored as their type's name and the bytes of
// encode(), and read back through the registered type, as the SDK's local database does. Sending
// stores the message and delivers it to its conversation; while connected (connect(token) to the
// server setServerInfo named, the API server stand-in's IM area) a private message is also relayed
// to the server, and the member's new messages are pulled from it on connecting and every few
// seconds, stored as received. Store callbacks run at once, on the caller's thread; the relay's on
// the main thread.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RongIMClient {
    public enum ErrorCode { PARAMETER_ERROR, MESSAGE_TYPE_NOT_REGISTERED, RC_CONN_TOKEN_INCORRECT }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    /** How the kit's screens hear of changes to the store. */
    public interface StoreListener {
        void onMessageAdded(Message message);

        void onMessagesDeleted(int[] messageIds);

        /** A member's info in the kit's cache changed. */
        default void onUserInfoUpdated(UserInfo info) {
        }

        /** The store shown is another now: a member's own on connecting, none from a disconnect. */
        default void onStoreChanged() {
        }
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
    /** The connected member's messages and conversations; each member's own, by member id. */
    private Map<Integer, Stored> messages = new LinkedHashMap<>();
    private Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Stored>> messagesOf = new HashMap<>();
    private final Map<String, Map<String, Conversation>> conversationsOf = new HashMap<>();
    private final List<StoreListener> listeners = new ArrayList<>();
    private int nextId = 1;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A new process: an empty store with no types registered, and no connection. */
    public static void init() {
        instance.disconnect();
        instance = new RongIMClient();
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode e);
    }

    private static String naviServer;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The relay's thread while connected, and the connection's token and member. */
    private ScheduledExecutorService relay;
    private String token;
    private String userId;

    /** The IM server's address (the API server stand-in's base URL). */
    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.naviServer = naviServer;
    }

    /** Connects as the member of [token], whose own store (empty at first) the app then sees; the store before the first connection is theirs.
     *  Until it succeeds the app sees no member's store. */
    public static void connect(String token, ConnectCallback callback) {
        RongIMClient client = instance;
        client.disconnect();
        ScheduledExecutorService relay = client.relay = Executors.newSingleThreadScheduledExecutor();
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        relay.execute(() -> {
            JsonElement data = call("im/connect", token);
            client.main.post(() -> {
                if (client.relay != relay) return;
                if (data == null || !data.isJsonPrimitive()) {
                    client.disconnect();
                    if (callback != null) callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT);
                    return;
                }
                if (client.userId == null) {
                    client.messagesOf.put(data.getAsString(), client.messages);
                    client.conversationsOf.put(data.getAsString(), client.conversations);
                }
                client.userId = data.getAsString();
                client.token = token;
                client.show(client.messagesOf.computeIfAbsent(client.userId, k -> new LinkedHashMap<>()),
                        client.conversationsOf.computeIfAbsent(client.userId, k -> new LinkedHashMap<>()));
                client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) callback.onSuccess(client.userId);
                relay.scheduleWithFixedDelay(() -> client.pull(relay), 0, 3, TimeUnit.SECONDS);
            });
        });
    }

    public void disconnect() {
        if (relay != null) relay.shutdownNow();
        relay = null;
        token = null;
        if (userId != null) show(new LinkedHashMap<>(), new LinkedHashMap<>()); // no member's store until the next connection
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    private void show(Map<Integer, Stored> messages, Map<String, Conversation> conversations) {
        this.messages = messages;
        this.conversations = conversations;
        for (StoreListener l : new ArrayList<>(listeners)) l.onStoreChanged();
    }

    /** Stores the member's new messages from the server: as received, or as sent where the server sent them in the member's name. */
    private void pull(ScheduledExecutorService relay) {
        JsonElement data = call("im/pull", token);
        if (data == null || !data.isJsonArray()) return;
        main.post(() -> {
            if (this.relay != relay) return;
            for (JsonElement e : (JsonArray) data) {
                JsonObject m = e.getAsJsonObject();
                Class<? extends MessageContent> type = types.get(m.get("objectName").getAsString());
                if (type == null) continue;
                String sender = m.get("senderUserId").getAsString();
                boolean mine = sender.equals(userId);
                store(Conversation.ConversationType.PRIVATE, mine ? m.get("targetId").getAsString() : sender, sender,
                        mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, 0,
                        decode(type, m.get("content").getAsString().getBytes(StandardCharsets.UTF_8)), m.get("sentTime").getAsLong(), null);
            }
        });
    }

    /** Posts [params] (name, value, ...) to the IM server with [token]; the answer's data, or null on a failure. */
    private static JsonElement call(String path, String token, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(naviServer + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", token);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
                return answer.get("code").getAsInt() == 0 ? answer.get("data") : null;
            }
        } catch (Exception e) {
            return null;
        }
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

    /** Sends [message] from the member connected: it is stored as sent and delivered to its conversation, and a private one relayed while connected. */
    public void sendMessage(Message message, String pushContent, String pushData, ResultCallback<Message> callback) {
        ScheduledExecutorService relay = this.relay;
        String token = this.token;
        store(message.getConversationType(), message.getTargetId(), userId, Message.MessageDirection.SEND, 0,
                message.getContent(), System.currentTimeMillis(), new ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message m) {
                        if (relay != null && m.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            String content = new String(m.getContent().encode(), StandardCharsets.UTF_8);
                            relay.execute(() -> call("im/send", token, "targetId", m.getTargetId(), "objectName", m.getObjectName(),
                                    "content", content));
                        }
                        if (callback != null) callback.onSuccess(m);
                    }

                    @Override
                    public void onError(ErrorCode e) {
                        if (callback != null) callback.onError(e);
                    }
                });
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
            MessageContent content = decode(type, s.data);
            content.setDestruct(s.destruct);
            content.setDestructTime(s.destructTime);
            m.setContent(content);
        }
        return m;
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data) {
        try {
            Constructor<? extends MessageContent> c = type.getConstructor(byte[].class);
            return c.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a public (byte[]) constructor", e);
        }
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

    public void notifyUserInfoUpdated(UserInfo info) {
        for (StoreListener l : new ArrayList<>(listeners)) l.onUserInfoUpdated(info);
    }

    private static void answer(boolean found, ResultCallback<Boolean> callback) {
        if (callback == null) return;
        if (found) callback.onSuccess(true);
        else callback.onError(ErrorCode.PARAMETER_ERROR);
    }

    /** The link to the IM server, as the kit reports it. */
    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, CONNECTING, UNCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    private static ConnectionStatusListener connectionStatusListener;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    /** The one listener told of every change of the connection. */
    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (this.status == status) return;
        this.status = status;
        if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }
}
