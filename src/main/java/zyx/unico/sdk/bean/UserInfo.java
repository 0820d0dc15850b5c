package zyx.unico.sdk.bean;

/** A member's profile (Java getters: some callers read getId(), others id). */
public class UserInfo {
    private int id;
    private String nickName;
    private String profilePicture;
    private int gender;
    /** 1: a TP (voice-room host) member. */
    private Integer tpFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /** 1 male, 2 female. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Integer getTpFlag() {
        return tpFlag;
    }

    public void setTpFlag(Integer tpFlag) {
        this.tpFlag = tpFlag;
    }
}
