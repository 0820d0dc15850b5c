// Part of the API server stand-in (see ApiServer.java): the system notices every member gets,
// seeded from sysmsg.json, and which of them each member has read (listing them reads them; the
// newest alone, for the message page's row, reads nothing).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SysMsgApi {
    static final class Notice {
        int id;
        String msgTitle;
        String msgContent;
        long releaseTime;
    }

    static final class Seed {
        List<Notice> notices = new ArrayList<>();
    }

    private final ApiServer server;
    private final List<Notice> notices = SeedFile.read("sysmsg.json", Seed.class).notices;
    private final Map<Integer, Set<Integer>> readBy = new HashMap<>();

    SysMsgApi(ApiServer server) {
        this.server = server;
        server.route("sysMsg/list", this::list);
        server.route("sysMsg/last", this::last);
    }

    /** The notices, newest first, each with isRead as it was; the member has now read them all. */
    private Map<String, Object> list(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Map<String, Object>> rows = rows(call.user.id);
        for (Notice n : notices) readBy.get(call.user.id).add(n.id);
        return ApiServer.ok(rows);
    }

    /** The newest notice with isRead (null when there is none), for the message page's row: it reads nothing. */
    private Map<String, Object> last(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Map<String, Object>> rows = rows(call.user.id);
        return ApiServer.ok(rows.isEmpty() ? null : rows.get(0));
    }

    private List<Map<String, Object>> rows(int userId) {
        Set<Integer> read = readBy.computeIfAbsent(userId, k -> new HashSet<>());
        List<Notice> sorted = new ArrayList<>(notices);
        sorted.sort((a, b) -> Long.compare(b.releaseTime, a.releaseTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Notice n : sorted) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", n.id);
            row.put("msgTitle", n.msgTitle);
            row.put("msgContent", n.msgContent);
            row.put("releaseTime", n.releaseTime);
            row.put("isRead", read.contains(n.id) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    /** How many notices member [userId] has not read yet. */
    public int unread(int userId) {
        synchronized (server) {
            Set<Integer> read = readBy.getOrDefault(userId, new HashSet<>());
            int count = 0;
            for (Notice n : notices) if (!read.contains(n.id)) count++;
            return count;
        }
    }
}
