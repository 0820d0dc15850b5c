// Part of the API server stand-in (see ApiServer.java): how one member treats another beyond
// following and blocking: a remark name, hiding being online (a VIP privilege), profile visits,
// and guards (守护), paid with coins.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RelationApi {
    /** Coins it costs to become a member's guard. */
    static final int GUARD_PRICE = 520;

    private final ApiServer server;
    /** "viewer:member" to the remark name the viewer gave the member. */
    private final Map<String, String> aliases = new HashMap<>();
    /** "viewer:member" for each member the viewer hides being online from. */
    private final Set<String> invisible = new HashSet<>();
    /** Member id to the ids of their visitors, newest last. */
    private final Map<Integer, List<Integer>> visits = new HashMap<>();
    /** Member id to how many of their visits they have seen in their visitor list. */
    private final Map<Integer, Integer> visitsSeen = new HashMap<>();
    /** Member id to the id of their guard. */
    private final Map<Integer, Integer> guards = new HashMap<>();

    RelationApi(ApiServer server) {
        this.server = server;
        server.route("member/alias", this::alias);
        server.route("member/invisible", this::invisible);
        server.route("member/visit", this::visit);
        server.route("guard/open", this::openGuard);
        server.route("guard/list", this::guardList);
        server.route("visitor/list", this::visitorList);
        server.route("visitor/unread", this::visitorUnread);
    }

    /** The remark name [viewerId] gave [memberId], or null. */
    public synchronized String alias(int viewerId, int memberId) {
        return aliases.get(viewerId + ":" + memberId);
    }

    public synchronized boolean isInvisible(int viewerId, int memberId) {
        return invisible.contains(viewerId + ":" + memberId);
    }

    /** The guard of [memberId], or null. */
    public synchronized ApiServer.User guard(int memberId) {
        Integer id = guards.get(memberId);
        return id == null ? null : server.user(id);
    }

    private ApiServer.User member(ApiServer.Call call) {
        ApiServer.User member = server.user(call.intParam("memberId"));
        return member == null || member == call.user ? null : member;
    }

    private Map<String, Object> alias(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User member = member(call);
        if (member == null) return ApiServer.fail(4050, "用户不存在");
        String alias = call.param("alias").trim();
        if (alias.length() > 10) return ApiServer.fail(4101, "备注名不能超过10个字");
        if (alias.isEmpty()) aliases.remove(call.user.id + ":" + member.id);
        else aliases.put(call.user.id + ":" + member.id, alias);
        return ApiServer.ok(null);
    }

    private Map<String, Object> invisible(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User member = member(call);
        if (member == null) return ApiServer.fail(4050, "用户不存在");
        String key = call.user.id + ":" + member.id;
        if (call.intParam("invisible") != 1) invisible.remove(key);
        else if (call.user.vipFlag <= 2) return ApiServer.fail(4102, "对Ta隐身是VIP特权");
        else invisible.add(key);
        return ApiServer.ok(null);
    }

    /** A visit to one's own profile is not counted. */
    private Map<String, Object> visit(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User member = member(call);
        if (member != null) recordVisit(call.user.id, member.id);
        return ApiServer.ok(null);
    }

    private Map<String, Object> openGuard(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User member = member(call);
        if (member == null) return ApiServer.fail(4050, "用户不存在");
        if (Integer.valueOf(call.user.id).equals(guards.get(member.id))) return ApiServer.fail(4103, "你已经是Ta的守护");
        if (!server.gift.spendCoins(call.user.id, GUARD_PRICE)) return ApiServer.fail(4071, "金币不足，请先充值");
        guards.put(member.id, call.user.id);
        return ApiServer.ok(null);
    }

    private Map<String, Object> guardList(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Map<String, Object>> data = new ArrayList<>();
        ApiServer.User guard = guard(call.user.id);
        if (guard != null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", guard.id);
            m.put("nickName", guard.nickname);
            m.put("profilePicture", guard.avatar == null ? "" : guard.avatar);
            data.add(m);
        }
        return ApiServer.ok(data);
    }

    /** Member [viewerId] visited [memberId]'s profile. */
    public synchronized void recordVisit(int viewerId, int memberId) {
        visits.computeIfAbsent(memberId, k -> new ArrayList<>()).add(viewerId);
    }

    /** The caller's visitors, the latest first, each once; the visits count as seen. */
    private synchronized Map<String, Object> visitorList(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Integer> ids = visits.getOrDefault(call.user.id, new ArrayList<>());
        visitsSeen.put(call.user.id, ids.size());
        List<Map<String, Object>> list = new ArrayList<>();
        Set<Integer> listed = new HashSet<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            ApiServer.User u = server.user(ids.get(i));
            if (u != null && listed.add(u.id)) list.add(MemberApi.info(u, call.user));
        }
        return ApiServer.ok(list);
    }

    /** Whether the caller has visits not yet seen in their visitor list. */
    private synchronized Map<String, Object> visitorUnread(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int all = visits.getOrDefault(call.user.id, new ArrayList<>()).size();
        return ApiServer.ok(all > visitsSeen.getOrDefault(call.user.id, 0));
    }
}
