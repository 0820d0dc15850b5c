// Part of the API server stand-in (see ApiServer.java): logout, phone binding, inviter, real name.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountApi {
    private final ApiServer server;

    AccountApi(ApiServer server) {
        this.server = server;
        server.route("account/logout", this::logout);
        server.route("push/unbind", this::unbindPush);
        server.route("account/bindPhone", this::bindPhone);
        server.route("invite/inviterInfo", call -> inviter(call, false));
        server.route("invite/bind", call -> inviter(call, true));
        server.route("account/realNameInfo", this::realNameInfo);
        server.route("account/realNameAuth", this::realNameAuth);
    }

    private Map<String, Object> logout(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        server.endSessions(call.user);
        return ApiServer.ok(null);
    }

    /** The stand-in sends no push messages, so there is no device registration to remove. */
    private Map<String, Object> unbindPush(ApiServer.Call call) {
        return ApiServer.ok(null);
    }

    /** With no phone bound, binds one; with the bound phone, confirms it; after that, replaces it. */
    private Map<String, Object> bindPhone(ApiServer.Call call) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        String phone = call.param("phone");
        String code = server.login.smsCodes.get(phone);
        if (code == null || !code.equals(call.param("code"))) return ApiServer.fail(4002, "验证码错误或已过期");
        ApiServer.User owner = server.user(phone);
        if (owner == user) {
            user.phoneConfirmed = true;
        } else if (owner != null) {
            return ApiServer.fail(4005, "该手机号已绑定其他账号");
        } else if (user.phone.isEmpty() || user.phoneConfirmed) {
            user.phone = phone;
            user.phoneConfirmed = false;
        } else {
            return ApiServer.fail(4006, "请先验证原手机号");
        }
        server.login.smsCodes.remove(phone);
        return ApiServer.ok(null);
    }

    /** Looks up the member whose invite code is given; with [bind], makes them the caller's inviter. */
    private Map<String, Object> inviter(ApiServer.Call call, boolean bind) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        ApiServer.User inviter = null;
        for (ApiServer.User u : server.users) if (u.inviteCode != null && u.inviteCode.equalsIgnoreCase(call.param("code"))) inviter = u;
        if (inviter == null) return ApiServer.fail(4031, "邀请码不存在");
        if (inviter == user) return ApiServer.fail(4032, "不能绑定自己的邀请码");
        if (user.inviterId != 0) return ApiServer.fail(4033, "你已绑定过邀请人");
        if (!bind) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", inviter.id);
            data.put("nickName", inviter.nickname);
            data.put("roomNo", inviter.roomNo);
            return ApiServer.ok(data);
        }
        user.inviterId = inviter.id;
        return ApiServer.ok(null);
    }

    private Map<String, Object> realNameInfo(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        return ApiServer.ok(verifyInfo(call.user));
    }

    /** Takes one attempt; passes unless the ID card is another member's or no attempt is left. */
    private Map<String, Object> realNameAuth(ApiServer.Call call) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        if (user.idCard != null) return ApiServer.fail(4041, "你已完成实名认证");
        if (user.verifyLeft <= 0) return ApiServer.fail(4042, "今日认证次数已用完");
        user.verifyLeft--;
        String name = call.param("name");
        String idCard = call.param("idCard").toUpperCase();
        if (name.isEmpty() || !(idCard.length() == 15 || idCard.length() == 18)) return ApiServer.fail(4043, "姓名或身份证号码有误");
        for (ApiServer.User u : server.users) if (idCard.equals(u.idCard)) return ApiServer.fail(4044, "该身份证已认证其他账号");
        user.realName = name;
        user.idCard = idCard;
        return ApiServer.ok(verifyInfo(user));
    }

    private static Map<String, Object> verifyInfo(ApiServer.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verifyNumber", user.verifyLeft);
        data.put("verified", user.idCard != null);
        return data;
    }
}
