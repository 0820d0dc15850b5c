// Part of the API server stand-in (see ApiServer.java): the members a member blocked.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BlacklistApi {
    private final ApiServer server;

    BlacklistApi(ApiServer server) {
        this.server = server;
        server.route("blacklist/list", this::list);
        server.route("blacklist/remove", this::remove);
        server.route("blacklist/add", this::add);
    }

    /** Page [page] (from 1) of [size] members, newest block first; "last" marks the last page. */
    private Map<String, Object> list(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int size = Math.max(1, call.intParam("size"));
        int from = Math.max(0, call.intParam("page") - 1) * size;
        List<Integer> ids = call.user.blacklist;
        List<Map<String, Object>> content = new ArrayList<>();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            ApiServer.User member = server.user(ids.get(i));
            if (member == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberId", member.id);
            row.put("nickName", member.nickname);
            row.put("avatar", member.avatar);
            row.put("roomNo", member.roomNo);
            content.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        data.put("last", from + size >= ids.size());
        return ApiServer.ok(data);
    }

    /** Unblocks memberId; roomNo must be the caller's own public number. */
    private Map<String, Object> remove(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.intParam("roomNo") != call.user.roomNo) return ApiServer.fail(4060, "只能修改自己的黑名单");
        if (!call.user.blacklist.remove(Integer.valueOf(call.intParam("memberId")))) return ApiServer.fail(4061, "该用户不在黑名单中");
        return ApiServer.ok(null);
    }

    /** Blocks memberId: the newest block comes first in the list. */
    private Map<String, Object> add(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User member = server.user(call.intParam("memberId"));
        if (member == null) return ApiServer.fail(4050, "用户不存在");
        if (member == call.user) return ApiServer.fail(4062, "不能拉黑自己");
        call.user.blacklist.remove(Integer.valueOf(member.id));
        call.user.blacklist.add(0, member.id);
        return ApiServer.ok(null);
    }
}
