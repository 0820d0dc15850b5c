// Part of the API server stand-in (see ApiServer.java): teen mode, app version.
package standin;

import java.util.Collections;
import java.util.Map;

final class SettingsApi {
    private final ApiServer server;

    SettingsApi(ApiServer server) {
        this.server = server;
        server.route("teens/password", this::teensPassword);
        server.route("app/latestVersion", call -> ApiServer.ok(Collections.singletonMap("versionName", server.appVersion)));
    }

    /** Mode 1 sets a 4-digit password and turns teen mode on; mode 2 turns it off with that password. */
    private Map<String, Object> teensPassword(ApiServer.Call call) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        String password = call.param("password");
        if (!password.matches("\\d{4}")) return ApiServer.fail(4070, "请输入4位数字密码");
        if (call.intParam("mode") == 1) {
            user.teensPassword = password;
        } else if (password.equals(user.teensPassword)) {
            user.teensPassword = null;
        } else {
            return ApiServer.fail(4071, "密码错误");
        }
        return ApiServer.ok(null);
    }
}
