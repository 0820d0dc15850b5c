// Stand-in for RongCloud IMKit (2.x/4.x API): the user-info cache, kept in memory. A member it
// lacks is asked of the app's user-info provider once.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongUserInfoManager {
    private static RongUserInfoManager instance = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private RongIM.UserInfoProvider provider;

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /** A new process: an empty cache. */
    public static void init() {
        instance = new RongUserInfoManager();
    }

    /** The cached member, else the provider's answer, or null. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        if (!users.containsKey(userId) && provider != null && asked.add(userId)) {
            UserInfo info = provider.getUserInfo(userId);
            if (info != null) users.put(userId, info);
        }
        return users.get(userId);
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        this.provider = provider;
    }

    public void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }
}
