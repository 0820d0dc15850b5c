// Part of the API server stand-in (see ApiServer.java): members' profiles and who follows whom.
package standin;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

final class MemberApi {
    private final ApiServer server;

    MemberApi(ApiServer server) {
        this.server = server;
        server.route("member/info", this::info);
        server.route("member/follow", call -> follow(call, true));
        server.route("member/unfollow", call -> follow(call, false));
    }

    /** What anyone may see of a member; [viewer] (may be null) also learns whether they follow them. */
    static Map<String, Object> info(ApiServer.User user, ApiServer.User viewer) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("nickName", user.nickname);
        data.put("profilePicture", user.avatar == null ? "" : user.avatar);
        data.put("gender", user.gender);
        data.put("age", user.birthday == 0 ? 0 : Period.between(
                java.time.Instant.ofEpochMilli(user.birthday).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears());
        data.put("roomNo", user.roomNo != 0 ? user.roomNo : user.id);
        data.put("isFollowMember", viewer != null && viewer.follows.contains(user.id) ? 1 : 0);
        return data;
    }

    private Map<String, Object> info(ApiServer.Call call) {
        ApiServer.User user = server.user(call.intParam("memberId"));
        return user == null ? ApiServer.fail(4050, "用户不存在") : ApiServer.ok(info(user, call.user));
    }

    private Map<String, Object> follow(ApiServer.Call call, boolean follow) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User user = server.user(call.intParam("memberId"));
        if (user == null) return ApiServer.fail(4050, "用户不存在");
        if (user == call.user) return ApiServer.fail(4051, "不能关注自己");
        call.user.follows.remove((Integer) user.id);
        if (follow) call.user.follows.add(user.id);
        return ApiServer.ok(null);
    }
}
