// Part of the API server stand-in (see ApiServer.java): drift bottles: each scoop hands the member the
// next bottle of the sea that they have not scooped yet.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DriftBottleApi {
    private final ApiServer server;
    private final List<Map<String, Object>> bottles;
    /** Member id to the number of bottles they scooped. */
    final Map<Integer, Integer> scooped = new HashMap<>();

    DriftBottleApi(ApiServer server, GamesSeed seed) {
        this.server = server;
        this.bottles = seed.bottles;
        // The seeded picture and voice: a plain picture and silence as long as "?time=" says.
        for (Map<String, Object> bottle : bottles) {
            String url = (String) bottle.get("contentUrl");
            if (url == null) continue;
            if (url.contains("?time=")) server.files.silence(url.split("\\?")[0], Integer.parseInt(url.split("=")[1]));
            else server.files.picture(url);
        }
        server.route("driftBottle/scoop", this::scoop);
    }

    private Map<String, Object> scoop(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int next = scooped.getOrDefault(call.user.id, 0);
        if (next >= bottles.size()) return ApiServer.fail(4401, "海里暂时没有漂流瓶了");
        scooped.put(call.user.id, next + 1);
        Map<String, Object> bottle = new LinkedHashMap<>(bottles.get(next));
        ApiServer.User sender = server.user(((Number) bottle.get("memberId")).intValue());
        bottle.put("nickName", sender.nickname);
        bottle.put("profilePicture", sender.avatar);
        bottle.put("gender", sender.gender);
        Object url = bottle.get("contentUrl");
        if (url != null) bottle.put("contentUrl", server.url() + "files/" + url);
        return ApiServer.ok(bottle);
    }
}
