// Part of the API server stand-in (see ApiServer.java): a female member's prices (basic video,
// video and chat), each chosen from the server's list. Seeded from price.json.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PriceApi {
    /** A member's prices in coins (per minute for video, per message for chat). */
    public static final class Prices {
        int memberId;
        public int basicVideoPe;
        public int videoPe;
        public int chatPe;
    }

    static final class Seed {
        List<Integer> videoPeList = new ArrayList<>();
        List<Integer> chatPeList = new ArrayList<>();
        List<Prices> prices = new ArrayList<>();
    }

    private final ApiServer server;
    private final Seed seed = SeedFile.read("price.json", Seed.class);

    PriceApi(ApiServer server) {
        this.server = server;
        server.route("price/basicInfo", call -> info(call, "video", p -> p.basicVideoPe));
        server.route("price/videoInfo", call -> info(call, "video", p -> p.videoPe));
        server.route("price/chatInfo", call -> info(call, "chat", p -> p.chatPe));
        server.route("price/updateBasicVideo", call -> update(call, seed.videoPeList, (p, price) -> p.basicVideoPe = price));
        server.route("price/updateVideo", call -> update(call, seed.videoPeList, (p, price) -> p.videoPe = price));
        server.route("price/updateChat", call -> update(call, seed.chatPeList, (p, price) -> p.chatPe = price));
    }

    /** The member's prices; a female member without any yet starts at the first of each list. */
    public Prices prices(int memberId) {
        synchronized (server) {
            for (Prices p : seed.prices) if (p.memberId == memberId) return p;
            Prices p = new Prices();
            p.memberId = memberId;
            p.basicVideoPe = seed.videoPeList.get(0);
            p.videoPe = seed.videoPeList.get(0);
            p.chatPe = seed.chatPeList.get(0);
            seed.prices.add(p);
            return p;
        }
    }

    private static Map<String, Object> notFemale() {
        return ApiServer.fail(4003, "仅女用户可以设置价格");
    }

    private Map<String, Object> info(ApiServer.Call call, String kind, java.util.function.ToIntFunction<Prices> now) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.user.gender != 2) return notFemale();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(kind + "PeList", kind.equals("chat") ? seed.chatPeList : seed.videoPeList);
        data.put(kind.equals("chat") ? "nowChatPe" : "nowVideoPe", now.applyAsInt(prices(call.user.id)));
        return ApiServer.ok(data);
    }

    private Map<String, Object> update(ApiServer.Call call, List<Integer> allowed, java.util.function.ObjIntConsumer<Prices> set) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.user.gender != 2) return notFemale();
        int price = call.intParam("price");
        if (!allowed.contains(price)) return ApiServer.fail(4004, "该价格不可选");
        set.accept(prices(call.user.id), price);
        return ApiServer.ok(null);
    }
}
