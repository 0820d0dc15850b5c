package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A mini-game tip; zqContent, when set, is its rich form (JSON of PaoDaoInfo). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:LeftTips", flag = MessageTag.ISPERSISTED)
public class LeftTipsMessage extends MessageContent {
    public String zqContent;
    public String content;
    public String gameResult;
    public int gameType;

    public LeftTipsMessage() {
    }

    public LeftTipsMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
