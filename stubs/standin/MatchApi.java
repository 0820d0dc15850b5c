// Part of the API server stand-in (see ApiServer.java): 1v1 quick matching: the tag cloud, the price,
// and each member's matching state (call type, chosen tags, matching or paused).
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MatchApi {
    /** Member id to {callType, tags, status}. */
    final Map<Integer, Map<String, Object>> states = new HashMap<>();

    MatchApi(ApiServer server, GamesSeed seed) {
        List<Map<String, Object>> tags = seed.matchTags;
        server.route("match/tags", call -> ApiServer.ok(tags));
        server.route("match/price", call -> ApiServer.ok(seed.matchPrice));
        server.route("match/start", this::start);
        server.route("match/pause", this::pause);
    }

    private Map<String, Object> start(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int callType = call.intParam("callType");
        if (callType != 1 && callType != 2) return ApiServer.fail(4101, "不支持的通话类型");
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("callType", callType);
        state.put("tags", call.param("tags"));
        state.put("status", "matching");
        states.put(call.user.id, state);
        return ApiServer.ok(null);
    }

    private Map<String, Object> pause(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> state = states.get(call.user.id);
        if (state == null) return ApiServer.fail(4102, "没有进行中的匹配");
        state.put("status", "paused");
        return ApiServer.ok(null);
    }
}
