package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A member's card (content: JSON of PrivateDetailBean). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:UserInfoCard", flag = MessageTag.ISPERSISTED)
public class UserInfoCardMessage extends MessageContent {
    public String content;

    public UserInfoCardMessage() {
    }

    public UserInfoCardMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
