package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A guard tip between two members. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:SHTip", flag = MessageTag.ISPERSISTED)
public class SHTipMessage extends MessageContent {
    public String profilePicture;
    public String otherProfilePicture;
    public String contentText;
    public String backgroundUrl;

    public SHTipMessage() {
    }

    public SHTipMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
