// Part of the API server stand-in (see ApiServer.java): SMS codes and login.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class LoginApi {
    private final ApiServer server;
    private final Random random = new Random();
    final Map<String, String> smsCodes = new HashMap<>();

    LoginApi(ApiServer server) {
        this.server = server;
        server.route("account/sendSmsCode", this::sendSmsCode);
        server.route("account/loginBySms", this::loginBySms);
    }

    private Map<String, Object> sendSmsCode(ApiServer.Call call) {
        String phone = call.param("phone");
        if (!phone.matches("1\\d{10}")) return ApiServer.fail(4001, "手机号格式不正确");
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return ApiServer.ok(null);
    }

    private Map<String, Object> loginBySms(ApiServer.Call call) {
        String phone = call.param("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(call.param("code"))) return ApiServer.fail(4002, "验证码错误或已过期");
        ApiServer.User user = server.user(phone);
        if (user != null && user.frozen && call.intParam("accreditType") != 1) {
            return ApiServer.fail(4022, "该账号正处于注销冷静期，继续登录将撤销注销申请");
        }
        if (user == null) {
            user = new ApiServer.User();
            user.id = 100000 + server.users.size() + 1;
            user.phone = phone;
            user.roomNo = 8000000 + user.id % 100000;
            server.users.add(user);
        }
        user.frozen = false;
        smsCodes.remove(phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("token", server.issueToken(user));
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("gender", user.gender);
        data.put("roomNo", user.roomNo);
        return ApiServer.ok(data);
    }
}
