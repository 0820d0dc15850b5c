// Part of the API server stand-in (see ApiServer.java): the egg game (history by month, ranking,
// rule page) and chat-room presence.
package standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GameApi {
    /** An egg smashed: by whom, when (epoch ms), hammers and prize. */
    static final class Egg {
        int id;
        int memberId;
        long time;
        int hammers;
        String prizeName;
        int prizeValue;
    }

    private final ApiServer server;
    final List<Egg> eggs = new ArrayList<>();
    /** Chat room id to the ids of the members in it. */
    final Map<String, Set<Integer>> rooms = new HashMap<>();

    GameApi(ApiServer server, GamesSeed seed) {
        this.server = server;
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        for (GamesSeed.EggRecord r : seed.eggRecords) {
            Egg egg = new Egg();
            egg.id = eggs.size() + 1;
            egg.memberId = server.user(r.phone).id;
            LocalDate day = month.minusMonths(r.monthsAgo).withDayOfMonth(r.day);
            egg.time = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            egg.hammers = r.hammers;
            egg.prizeName = r.prizeName;
            egg.prizeValue = r.prizeValue;
            eggs.add(egg);
        }
        server.pages.put("eggRule", "<html><body><h1>砸金蛋规则</h1><p>每次砸蛋消耗锤子，奖励随机。</p></body></html>");
        server.route("egg/history", this::history);
        server.route("egg/rankings", this::rankings);
        server.route("egg/info", call -> ApiServer.ok(Map.of("ruleUrl", server.url() + "page/eggRule")));
        server.route("chatRoom/enter", call -> room(call, true));
        server.route("chatRoom/exit", call -> room(call, false));
    }

    /** The member's eggs of the month monthType months back, newest first, 20 a page. */
    private Map<String, Object> history(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        LocalDate from = LocalDate.now().withDayOfMonth(1).minusMonths(call.intParam("monthType"));
        long start = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long end = from.plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Map<String, Object>> rows = new ArrayList<>();
        eggs.stream().filter(e -> e.memberId == call.user.id && e.time >= start && e.time < end)
                .sorted((a, b) -> Long.compare(b.time, a.time)).forEach(e -> {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", e.id);
                    row.put("time", e.time);
                    row.put("hammers", e.hammers);
                    row.put("prizeName", e.prizeName);
                    row.put("prizeValue", e.prizeValue);
                    rows.add(row);
                });
        int page = Math.max(1, call.intParam("page"));
        return ApiServer.ok(rows.subList(Math.min(rows.size(), (page - 1) * 20), Math.min(rows.size(), page * 20)));
    }

    /** Members by the total value of their prizes, highest first. */
    private Map<String, Object> rankings(ApiServer.Call call) {
        Map<Integer, Integer> totals = new HashMap<>();
        for (Egg e : eggs) totals.merge(e.memberId, e.prizeValue, Integer::sum);
        List<Map<String, Object>> rows = new ArrayList<>();
        totals.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(t -> {
            ApiServer.User u = server.user(t.getKey());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", rows.size() + 1);
            row.put("memberId", u.id);
            row.put("nickName", u.nickname);
            row.put("profilePicture", u.avatar);
            row.put("score", t.getValue());
            rows.add(row);
        });
        return ApiServer.ok(rows);
    }

    private Map<String, Object> room(ApiServer.Call call, boolean enter) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Set<Integer> members = rooms.computeIfAbsent(call.param("roomId"), k -> new HashSet<>());
        if (enter) members.add(call.user.id);
        else members.remove(call.user.id);
        return ApiServer.ok(null);
    }
}
