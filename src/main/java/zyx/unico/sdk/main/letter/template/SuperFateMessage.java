package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Today's fate between two members. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:SuperFate", flag = MessageTag.ISPERSISTED)
public class SuperFateMessage extends MessageContent {
    public int memberId;
    public String profilePicture;
    public String fateDesc;
    public String todayFate;

    public SuperFateMessage() {
    }

    public SuperFateMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
