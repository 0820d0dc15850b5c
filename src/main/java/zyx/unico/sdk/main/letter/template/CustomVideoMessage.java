/*
 * Carries a video message through the IM library, stored and counted under its tag. encode writes
 * it as JSON and the byte-array constructor reads it back, both through MessageJson.
 */
package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;

/** A video; type 0 normal, otherwise private. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:CustomVideo", flag = MessageTag.ISCOUNTED)
public class CustomVideoMessage extends MessageContent {
    public int width;
    public int height;
    public String url = "";
    public int type;
    public int contentId;
    public String replyAwardMessage;
    public double messagePrice;
    public String pushData;
    public String headframeUrl = "";
    public List<String> headframeUrlList;
    public Integer chatSource;
    public Integer jallaLixType;
    public String nickSpanBgUrl;
    public String nickSpanText;
    public String nickSpanTextColor;
    public String nickSpanStrokeColor;
    public Float nickSpanSize;
    public Float nickSpanStrokeSize;

    public CustomVideoMessage() {
    }

    /**
     * Unparseable bytes leave url and headframeUrl empty, the numbers at 0 and the rest null.
     */
    public CustomVideoMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
