package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;

/** The record of a voice (callType 1) or video (2) call: its length in seconds and why it ended (closeReason 1-7). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:VvCall", flag = MessageTag.ISCOUNTED)
public class VvCallMessage extends MessageContent {
    public int callType;
    public int duration;
    public int toMemberId;
    public int senderMemberId;
    public int memberId;
    public int closeReason;
    public String headframeUrl;
    public List<String> headframeUrlList;
    public String nickSpanBgUrl;
    public String nickSpanText;
    public String nickSpanTextColor;
    public String nickSpanStrokeColor;
    public Float nickSpanSize;
    public Float nickSpanStrokeSize;

    public VvCallMessage() {
    }

    public VvCallMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
