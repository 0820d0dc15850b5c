// Part of the API server stand-in (see ApiServer.java): the daily sign-in: one a day, and how many
// days in a row the member signed in.
package standin;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SignApi {
    /** Member id to the day of their last sign-in and the days in a row up to it. */
    private final Map<Integer, LocalDate> lastDay = new HashMap<>();
    private final Map<Integer, Integer> days = new HashMap<>();

    SignApi(ApiServer server) {
        server.route("sign/info", this::info);
        server.route("sign/in", this::signIn);
    }

    /** The days in a row as of today: 0 once a day was missed. */
    private int streak(int id, LocalDate today) {
        LocalDate last = lastDay.get(id);
        return last != null && !last.isBefore(today.minusDays(1)) ? days.getOrDefault(id, 0) : 0;
    }

    private synchronized Map<String, Object> info(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        LocalDate today = LocalDate.now();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signed", today.equals(lastDay.get(call.user.id)) ? 1 : 0);
        data.put("days", streak(call.user.id, today));
        return ApiServer.ok(data);
    }

    private synchronized Map<String, Object> signIn(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        LocalDate today = LocalDate.now();
        if (today.equals(lastDay.get(call.user.id))) return ApiServer.fail(4801, "今天已经签到过了");
        int streak = streak(call.user.id, today) + 1;
        lastDay.put(call.user.id, today);
        days.put(call.user.id, streak);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signed", 1);
        data.put("days", streak);
        return ApiServer.ok(data);
    }
}
