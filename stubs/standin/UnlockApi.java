// Part of the API server stand-in (see ApiServer.java): unlocking locked photos (type 0) and videos
// (type 1) with the member's coins; what a member unlocked stays unlocked.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class UnlockApi {
    /** Coins a locked photo, and a locked video, costs. */
    static final int PHOTO_PRICE = 20;
    static final int VIDEO_PRICE = 50;

    private final ApiServer server;
    /** Member id to the media unlocked, as "type:id". */
    private final Map<Integer, Set<String>> unlocked = new HashMap<>();

    UnlockApi(ApiServer server) {
        this.server = server;
        server.route("media/unlockInfo", this::info);
        server.route("media/unlock", this::unlock);
    }

    private static int price(int type) {
        return type == 1 ? VIDEO_PRICE : PHOTO_PRICE;
    }

    /** Whether member [userId] unlocked media [id] of [type]. */
    public synchronized boolean isUnlocked(int userId, int type, int id) {
        return unlocked.getOrDefault(userId, Set.of()).contains(type + ":" + id);
    }

    private Map<String, Object> info(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int type = call.intParam("type");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unlocked", isUnlocked(call.user.id, type, call.intParam("id")));
        data.put("price", price(type));
        data.put("gold", server.gift.coins(call.user.id));
        return ApiServer.ok(data);
    }

    private Map<String, Object> unlock(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int type = call.intParam("type");
        int id = call.intParam("id");
        if (isUnlocked(call.user.id, type, id)) return ApiServer.ok(null);
        if (!server.gift.spendCoins(call.user.id, price(type))) return ApiServer.fail(4071, "金币不足，请先充值");
        unlocked.computeIfAbsent(call.user.id, k -> new HashSet<>()).add(type + ":" + id);
        return ApiServer.ok(null);
    }
}
