// Part of the API server stand-in (see ApiServer.java): the member's profile and the real-person
// check (the avatar and a verification photo are compared).
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class AuthApi {
    private final ApiServer server;
    /** Member id to {realPersonStatus, realPersonImg}. */
    final Map<Integer, Map<String, Object>> realPerson = new HashMap<>();

    AuthApi(ApiServer server) {
        this.server = server;
        server.route("account/userInfo", this::userInfo);
        server.route("account/updateRealPersonAuth", this::updateRealPersonAuth);
    }

    private Map<String, Object> userInfo(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", call.user.id);
        data.put("nickName", call.user.nickname);
        data.put("profilePicture", call.user.avatar == null ? "" : call.user.avatar);
        data.put("gender", call.user.gender);
        data.put("vipFlag", call.user.vipFlag);
        data.putAll(realPerson.getOrDefault(call.user.id, Map.of("realPersonStatus", 0)));
        data.put("roomNo", call.user.roomNo);
        data.put("phone", call.user.phone);
        ApiServer.User inviter = server.user(call.user.inviterId);
        if (inviter != null) {
            data.put("inviteNickName", inviter.nickname);
            data.put("inviteRoomNo", String.valueOf(inviter.roomNo));
        }
        data.put("cpMemberId", server.cp.partnerOf(call.user.id));
        return ApiServer.ok(data);
    }

    /**
     * Passes when the member has an avatar and the photo differs from it (a photo of the avatar itself
     * proves nothing); the avatar submitted becomes the member's avatar.
     */
    private Map<String, Object> updateRealPersonAuth(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        String avatar = call.param("avatarUrl");
        String photo = call.param("realPersonUrl");
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("realPersonImg", photo);
        if (photo.isEmpty()) return ApiServer.fail(4302, "请先拍摄认证照片");
        if (avatar.isEmpty() || avatar.equals(photo)) {
            state.put("realPersonStatus", 1);
            realPerson.put(call.user.id, state);
            return ApiServer.fail(4303, "请先上传本人真实头像");
        }
        call.user.avatar = avatar;
        state.put("realPersonStatus", 2);
        realPerson.put(call.user.id, state);
        return ApiServer.ok(null);
    }
}
