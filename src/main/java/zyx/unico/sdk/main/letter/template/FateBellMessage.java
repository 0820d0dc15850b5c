package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A fate-bell match with a member; zqContent, when set, is its rich form (JSON of PaoDaoInfo).
 * Sent and stored as the JSON of its fields. Read through getters (conversation rows call
 * getMemberId()).
 */
@MessageTag(value = "HQ:FateBell", flag = MessageTag.ISCOUNTED)
public class FateBellMessage extends MessageContent {
    private int memberId;
    private String content;
    private String profilePicture;
    private String zqContent;

    public FateBellMessage() {
    }

    public FateBellMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getZqContent() {
        return zqContent;
    }

    public void setZqContent(String zqContent) {
        this.zqContent = zqContent;
    }
}
