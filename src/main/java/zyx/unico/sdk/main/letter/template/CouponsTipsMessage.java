package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A tip about a video-call coupon. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:CouponsTips", flag = MessageTag.ISPERSISTED)
public class CouponsTipsMessage extends MessageContent {
    public String content;

    public CouponsTipsMessage() {
    }

    public CouponsTipsMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
