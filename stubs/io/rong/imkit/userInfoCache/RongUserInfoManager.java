// Stand-in for RongCloud IMKit (2.x/4.x API): the user-info cache, kept in memory.
package io.rong.imkit.userInfoCache;

import io.rong.imlib.model.UserInfo;
import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static RongUserInfoManager instance = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /** A new process: an empty cache. */
    public static void init() {
        instance = new RongUserInfoManager();
    }

    /** The cached member, or null. */
    public UserInfo getUserInfo(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }
}
