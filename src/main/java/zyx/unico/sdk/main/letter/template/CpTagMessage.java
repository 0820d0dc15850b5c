package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A CP (couple) invitation or its result. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:CpTag", flag = MessageTag.ISCOUNTED)
public class CpTagMessage extends MessageContent {
    public Integer upgradeStatus;
    public String boyDesc;
    public String girlDesc;
    public String giftImgUrl;
    public Integer girlMemberId;
    public Integer boyMemberId;
    public Integer declarationRecordId;

    public CpTagMessage() {
    }

    public CpTagMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
