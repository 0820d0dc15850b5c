package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A tip about one of the member's posts, photos or videos. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:DynamicTips", flag = MessageTag.ISPERSISTED)
public class DynamicTipsMessage extends MessageContent {
    public int tipsType;
    public String dynamicContent;
    public String title;
    public String dynamicPic;
    public long createTime;
    public int memberId;
    public Integer dynamicId;

    public DynamicTipsMessage() {
    }

    public DynamicTipsMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
