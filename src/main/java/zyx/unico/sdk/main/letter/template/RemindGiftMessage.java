package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A card reminding of a gift (drawn whole by its card layout). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:RemindGift", flag = MessageTag.ISPERSISTED)
public class RemindGiftMessage extends MessageContent {
    /** The card's heading and text; the usual ones are shown when empty. */
    public String title;
    public String content;

    public RemindGiftMessage() {
    }

    public RemindGiftMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
