package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;
import zyx.unico.sdk.bean.PaoDaoInfo;

/** A text from the server; realContent, when set, is its rich form with the bubbles to draw it in. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:CommonText", flag = MessageTag.ISCOUNTED)
public class CommonTextMessage extends MessageContent {
    public String content;
    public PaoDaoInfo realContent;
    /** The rich text once built (not sent). */
    public transient CharSequence uiContentSpannable;
    public String nickNameColor;
    public String pushData;
    public String headframeUrl;
    public List<String> headframeUrlList;
    public String nickSpanBgUrl;
    public String nickSpanText;
    public String nickSpanTextColor;
    public String nickSpanStrokeColor;
    public Float nickSpanSize;
    public Float nickSpanStrokeSize;

    public CommonTextMessage() {
    }

    public CommonTextMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
