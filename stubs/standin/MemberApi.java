// Part of the API server stand-in (see ApiServer.java): members' profiles and who follows whom.
package standin;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

final class MemberApi {
    private final ApiServer server;
    /** The frame of a profile's guard block (a plain picture). */
    private final String guardBg;

    MemberApi(ApiServer server) {
        this.server = server;
        guardBg = server.files.picture("guard_bg.png");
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
        if (user == null) return ApiServer.fail(4050, "用户不存在");
        Map<String, Object> data = info(user, call.user);
        profile(data, user, call.user);
        data.put("cpMemberId", server.cp.partnerOf(user.id));
        return ApiServer.ok(data);
    }

    /**
     * What a profile shows beyond [info]: online state (a member with a session is online), VIP level,
     * follow counts, voice signature and guard (its frame, and who once there is one); and for the [viewer] (may be null): whether they
     * blocked the member or hide from them, and the remark name they gave them, which replaces the
     * nickname.
     */
    private void profile(Map<String, Object> data, ApiServer.User user, ApiServer.User viewer) {
        data.put("onlineStatus", server.hasSession(user) ? 1 : 0);
        data.put("vipFlag", user.vipFlag);
        data.put("followCount", user.follows.size());
        int fans = 0;
        for (ApiServer.User u : server.users) if (u.follows.contains(user.id)) fans++;
        data.put("fansCount", fans);
        VoiceSignApi.Voice voice = server.voice.voice(user.id);
        if (voice != null) {
            data.put("voiceSignature", voice.url);
            data.put("voiceSignatureStatus", voice.status);
        }
        ApiServer.User guard = server.relation.guard(user.id);
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("guardBgUrl", guardBg);
        if (guard != null) {
            g.put("nickName", guard.nickname);
            g.put("profilePicture", guard.avatar == null ? "" : guard.avatar);
        }
        data.put("guardMemberInfo", g);
        if (viewer == null) return;
        data.put("blackT2u", viewer.blacklist.contains(user.id) ? 1 : 0);
        data.put("onlineInvisibleEnable", server.relation.isInvisible(viewer.id, user.id) ? 1 : 0);
        String alias = server.relation.alias(viewer.id, user.id);
        if (alias != null) data.put("nickName", alias);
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
