package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** The "other side is typing" row of an AI chat. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:AiInsertText", flag = MessageTag.ISPERSISTED)
public class AiInsertTextMessage extends MessageContent {
    public AiInsertTextMessage() {
    }

    public AiInsertTextMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
