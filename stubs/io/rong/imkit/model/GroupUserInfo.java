// Stand-in for RongCloud IMKit (2.x/4.x API): a member's name within one group.
package io.rong.imkit.model;

public class GroupUserInfo {
    private final String userId;
    private final String nickname;

    public GroupUserInfo(String groupId, String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
