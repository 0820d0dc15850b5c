// Part of the API server stand-in (see ApiServer.java): reports of posts (type 1) and members, kept in a list.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReportApi {
    public static final class Report {
        public int reporter;
        public int type;
        public int targetId;
        public String content;
    }

    public final List<Report> reports = new ArrayList<>();
    /** Reports that a private chat misbehaves (reporter and targetId only). */
    public final List<Report> chatLogs = new ArrayList<>();

    ReportApi(ApiServer server) {
        server.route("report/submit", this::submit);
        server.route("report/chatLog", this::chatLog);
    }

    private Map<String, Object> submit(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.param("content").isBlank()) return ApiServer.fail(4201, "请填写举报原因");
        Report r = new Report();
        r.reporter = call.user.id;
        r.type = call.intParam("type");
        r.targetId = call.intParam("targetId");
        r.content = call.param("content").trim();
        reports.add(r);
        return ApiServer.ok(null);
    }

    private Map<String, Object> chatLog(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Report r = new Report();
        r.reporter = call.user.id;
        r.targetId = call.intParam("targetId");
        synchronized (chatLogs) {
            chatLogs.add(r);
        }
        return ApiServer.ok(null);
    }
}
