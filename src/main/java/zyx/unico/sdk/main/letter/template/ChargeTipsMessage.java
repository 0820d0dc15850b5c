package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A tip inviting to the first recharge. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:ChargeTips", flag = MessageTag.ISPERSISTED)
public class ChargeTipsMessage extends MessageContent {
    public ChargeTipsMessage() {
    }

    public ChargeTipsMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
