package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A card reminding of a 1v1 call (drawn whole by its card layout). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:Remind1v1", flag = MessageTag.ISPERSISTED)
public class Remind1v1Message extends MessageContent {
    /** The card's heading and text; the usual ones are shown when empty. */
    public String title;
    public String content;

    public Remind1v1Message() {
    }

    public Remind1v1Message(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
