// Part of the API server stand-in (see ApiServer.java): completing the profile of a new account.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    /** Gold coins credited for completing the profile of a new account. */
    static final int REGISTER_AWARD = 100;
    /** Nicknames are at most this wide; a character above code 128 counts 2. */
    static final int NICKNAME_WIDTH = 20;

    private final ApiServer server;

    ProfileApi(ApiServer server) {
        this.server = server;
        server.route("account/register", this::register);
    }

    private Map<String, Object> register(ApiServer.Call call) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        if (user.nickname != null && !user.nickname.isEmpty()) return ApiServer.fail(4024, "资料已完善");
        String nickname = call.param("nickname").trim();
        String avatar = call.param("avatar");
        int gender = call.intParam("gender");
        long birthday;
        try {
            birthday = Long.parseLong(call.param("birthday"));
        } catch (NumberFormatException e) {
            return ApiServer.fail(4021, "请选择生日");
        }
        if (nickname.isEmpty() || width(nickname) > NICKNAME_WIDTH) return ApiServer.fail(4021, "昵称不能为空且不超过10个汉字");
        if (avatar.isEmpty() || (gender != 1 && gender != 2)) return ApiServer.fail(4021, "请上传头像并选择性别");
        if (birthday > System.currentTimeMillis()) return ApiServer.fail(4021, "生日不能晚于今天");
        if (taken(nickname)) return ApiServer.fail(4023, suggest(nickname));
        user.nickname = nickname;
        user.avatar = avatar;
        user.gender = gender;
        user.birthday = birthday;
        user.gold += REGISTER_AWARD;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rewardList", List.of("新人注册奖励" + REGISTER_AWARD + "金币"));
        data.put("registerAward", REGISTER_AWARD);
        return ApiServer.ok(data);
    }

    private boolean taken(String nickname) {
        for (ApiServer.User u : server.users) if (nickname.equals(u.nickname)) return true;
        return false;
    }

    /** The first free name of the nickname followed by a number, shortened to fit the width. */
    private String suggest(String nickname) {
        for (int n = 1; ; n++) {
            String base = nickname;
            while (width(base + n) > NICKNAME_WIDTH) base = base.substring(0, base.length() - 1);
            if (!taken(base + n)) return base + n;
        }
    }

    static int width(String s) {
        int w = 0;
        for (char c : s.toCharArray()) w += c > 128 ? 2 : 1;
        return w;
    }
}
