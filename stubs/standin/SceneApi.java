// Part of the API server stand-in (see ApiServer.java): AI chats and the scene a member chooses
// for each (seeded from virtual.json beside this file).
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SceneApi {
    static final class Scene {
        int sceneId;
        String sceneContent;
    }

    /** The AI chat [vId] of member memberId with the AI member vMemberId. */
    static final class Chat {
        int vId;
        int vMemberId;
        int memberId;
        List<Scene> scenes = new ArrayList<>();
        Integer sceneId;
    }

    static final class Seed {
        List<Chat> chats = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final List<Chat> chats;

    SceneApi(ApiServer server) {
        try (InputStreamReader in = new InputStreamReader(
                SceneApi.class.getResourceAsStream("virtual.json"), StandardCharsets.UTF_8)) {
            chats = gson.fromJson(in, Seed.class).chats;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("virtual/checkScene", this::checkScene);
        server.route("virtual/confirmScene", this::confirmScene);
    }

    private Chat chat(int vId) {
        for (Chat c : chats) if (c.vId == vId) return c;
        return null;
    }

    /** The scenes of AI chat [vId] as the scene card carries them (JSON). */
    public synchronized String sceneList(int vId) {
        return gson.toJson(chat(vId).scenes);
    }

    /** The scene chosen for AI chat [vId], or null. */
    public synchronized Integer chosenScene(int vId) {
        return chat(vId).sceneId;
    }

    private Map<String, Object> checkScene(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        for (Chat c : chats) {
            if (c.vMemberId == call.intParam("targetId") && c.memberId == call.user.id) data.put("sceneId", c.sceneId);
        }
        return ApiServer.ok(data);
    }

    private Map<String, Object> confirmScene(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Chat chat = chat(call.intParam("vId"));
        if (chat == null || chat.memberId != call.user.id) return ApiServer.fail(4041, "会话不存在");
        if (chat.sceneId != null) return ApiServer.fail(4043, "已选择过场景");
        for (Scene s : chat.scenes) {
            if (s.sceneId == call.intParam("sceneId")) {
                chat.sceneId = s.sceneId;
                return ApiServer.ok(null);
            }
        }
        return ApiServer.fail(4042, "场景不存在");
    }
}
