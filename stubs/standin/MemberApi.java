// Part of the API server stand-in (see ApiServer.java): members' profiles.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class MemberApi {
    private final ApiServer server;

    MemberApi(ApiServer server) {
        this.server = server;
        server.route("member/selfInfo", this::selfInfo);
        server.route("member/info", this::info);
    }

    /** What anyone may see of a member. */
    static Map<String, Object> info(ApiServer.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("nickName", user.nickname);
        data.put("avatar", user.avatar);
        data.put("gender", user.gender);
        data.put("roomNo", user.roomNo);
        return data;
    }

    /** The caller's own profile: also the bound phone, the inviter and the settings. */
    private Map<String, Object> selfInfo(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = info(call.user);
        data.put("phone", call.user.phone);
        ApiServer.User inviter = server.user(call.user.inviterId);
        if (inviter != null) {
            data.put("inviteNickName", inviter.nickname);
            data.put("inviteRoomNo", String.valueOf(inviter.roomNo));
        }
        data.put("antiHarassment", call.user.antiHarassment ? 1 : 0);
        return ApiServer.ok(data);
    }

    private Map<String, Object> info(ApiServer.Call call) {
        ApiServer.User user = server.user(call.intParam("memberId"));
        return user == null ? ApiServer.fail(4050, "用户不存在") : ApiServer.ok(info(user));
    }
}
