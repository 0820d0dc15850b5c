// Part of the API server stand-in (see ApiServer.java): the IM server that the IM stand-in
// (stubs/io/rong) connects to. It keeps each member's inbox of private messages, each with its
// type name, encoded content (the JSON that the type's encode() writes), sender, target and time,
// until the member's app pulls them; other areas post the messages the backend sends members
// (post()). 小鹿's inbox is seeded from im.json: one message of each kind that no action in the app
// sends, its media plain files of the file store.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImApi {
    public static final class Message {
        public String objectName;
        public String content;
        public int senderUserId;
        public int targetId;
        public long sentTime;
    }

    /** A seeded message; in its content {server}, {picture} and {voice} stand for the server's URL and files of its store. */
    static final class Seeded {
        int senderUserId;
        int targetId;
        String objectName;
        JsonObject content;
    }

    static final class Seed {
        List<Seeded> messages = new ArrayList<>();
    }

    private final ApiServer server;
    private final Map<Integer, List<Message>> inboxes = new HashMap<>();

    ImApi(ApiServer server) {
        this.server = server;
        server.route("im/connect", call -> call.user == null ? ApiServer.fail(4801, "token无效") : ApiServer.ok(String.valueOf(call.user.id)));
        server.route("im/send", this::send);
        server.route("im/pull", this::pull);
        String picture = server.files.picture("im_photo.png"), voice = server.files.silence("im_voice.wav", 3);
        List<Seeded> seeded = SeedFile.read("im.json", Seed.class).messages;
        long time = System.currentTimeMillis() - seeded.size() * 60_000L;
        for (Seeded s : seeded) {
            post(s.targetId, s.senderUserId, s.targetId, s.objectName,
                    s.content.toString().replace("{server}", server.url()).replace("{picture}", picture).replace("{voice}", voice)).sentTime = time += 60_000L;
        }
    }

    /**
     * Puts a message of type [objectName] from [from] to [to] into [inbox]'s inbox (the sender's own
     * for the copy of a message the server sent in their name); [content]: its JSON, or the object to write as JSON.
     */
    public Message post(int inbox, int from, int to, String objectName, Object content) {
        synchronized (server) {
            Message m = new Message();
            m.objectName = objectName;
            m.content = content instanceof String ? (String) content : new Gson().toJson(content);
            m.senderUserId = from;
            m.targetId = to;
            m.sentTime = System.currentTimeMillis();
            inboxes.computeIfAbsent(inbox, k -> new ArrayList<>()).add(m);
            return m;
        }
    }

    /** The messages waiting in member [userId]'s inbox, oldest first. */
    public List<Message> inbox(int userId) {
        synchronized (server) {
            return new ArrayList<>(inboxes.getOrDefault(userId, List.of()));
        }
    }

    private Map<String, Object> send(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (server.user(call.intParam("targetId")) == null) return ApiServer.fail(4802, "用户不存在");
        post(call.intParam("targetId"), call.user.id, call.intParam("targetId"), call.param("objectName"), call.param("content"));
        return ApiServer.ok(null);
    }

    /** Hands the caller the messages in their inbox, which then empties. */
    private Map<String, Object> pull(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Message> list = inboxes.remove(call.user.id);
        return ApiServer.ok(list == null ? List.of() : list);
    }
}
