// Part of the API server stand-in (see ApiServer.java): noble levels and their privileges, and the
// noble backpack, whose items a member wears one at a time. Seeded from noble.json.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NobleApi {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    static final class Privilege {
        String privilegeIcon = "";
        String privilegeTitle;
        String privilegeContent;
        int isLight;
    }

    static final class Level {
        int nobleNumber;
        String nobleName;
        int nobleMoney;
        List<Privilege> privileges = new ArrayList<>();
    }

    static final class Bag {
        int equipmentType;
        String bagName;
    }

    /** An item in a member's backpack, valid for validDays from the server's start (0: expired). */
    static final class Item {
        int equipmentId;
        int memberId;
        int equipmentType;
        String equipmentName;
        String imgUrl = "";
        int validDays;
    }

    static final class Seed {
        List<Level> levels = new ArrayList<>();
        List<Bag> bags = new ArrayList<>();
        List<Item> items = new ArrayList<>();
    }

    private final ApiServer server;
    private final Seed seed = SeedFile.read("noble.json", Seed.class);
    private final long start = System.currentTimeMillis();
    /** The item each member wears, by member id. */
    private final Map<Integer, Integer> worn = new HashMap<>();

    NobleApi(ApiServer server) {
        this.server = server;
        server.route("noble/details", this::details);
        server.route("noble/privilege", this::privilege);
        server.route("noble/bags", this::bags);
        server.route("noble/bagDetails", this::bagDetails);
        server.route("noble/useEquipment", this::useEquipment);
        server.route("noble/cancelEquipment", this::cancelEquipment);
    }

    /** The id of the item the member wears, or 0. */
    public int wornItem(int memberId) {
        synchronized (server) {
            return worn.getOrDefault(memberId, 0);
        }
    }

    private Map<String, Object> details(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Level level : seed.levels) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nobleNumber", level.nobleNumber);
            m.put("nobleName", level.nobleName);
            m.put("nobleMoney", level.nobleMoney);
            list.add(m);
        }
        return ApiServer.ok(Map.of("nobleList", list));
    }

    private Map<String, Object> privilege(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int number = call.intParam("nobleNumber");
        for (Level level : seed.levels) {
            if (level.nobleNumber == number) return ApiServer.ok(Map.of("nobleNumber", number, "content", level.privileges));
        }
        return ApiServer.fail(4004, "贵族等级不存在");
    }

    private Map<String, Object> bags(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        return ApiServer.ok(seed.bags);
    }

    private long expireTime(Item item) {
        return start + item.validDays * DAY_MS;
    }

    private boolean valid(Item item) {
        return expireTime(item) > System.currentTimeMillis();
    }

    /** The member's items of a kind, still valid (expired 0) or expired (1), one page of them. */
    private Map<String, Object> bagDetails(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int type = call.intParam("equipmentType");
        boolean expired = call.intParam("expired") == 1;
        int size = Math.max(1, call.intParam("size"));
        int skip = (Math.max(1, call.intParam("page")) - 1) * size;
        List<Map<String, Object>> content = new ArrayList<>();
        for (Item item : seed.items) {
            if (item.memberId != call.user.id || item.equipmentType != type || valid(item) == expired) continue;
            if (skip-- > 0) continue;
            if (content.size() == size) break;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("equipmentId", item.equipmentId);
            m.put("equipmentName", item.equipmentName);
            m.put("imgUrl", item.imgUrl);
            m.put("expireTime", expireTime(item));
            m.put("equipmentIsUse", worn.getOrDefault(call.user.id, 0) == item.equipmentId ? 1 : 0);
            content.add(m);
        }
        return ApiServer.ok(Map.of("content", content));
    }

    private Item ownItem(ApiServer.Call call) {
        int id = call.intParam("equipmentId");
        for (Item item : seed.items) {
            if (item.equipmentId == id && item.memberId == call.user.id) return item;
        }
        return null;
    }

    private Map<String, Object> useEquipment(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Item item = ownItem(call);
        if (item == null || !valid(item)) return ApiServer.fail(4005, "装备不存在或已过期");
        worn.put(call.user.id, item.equipmentId);
        return ApiServer.ok(null);
    }

    private Map<String, Object> cancelEquipment(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (worn.getOrDefault(call.user.id, 0) != call.intParam("equipmentId")) return ApiServer.fail(4006, "未佩戴该装备");
        worn.remove(call.user.id);
        return ApiServer.ok(null);
    }
}
