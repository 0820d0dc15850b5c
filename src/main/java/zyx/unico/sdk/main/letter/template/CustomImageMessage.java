/*
 * Carries a picture message through the IM library, registered under its tag as stored and
 * counted. encode writes every field as JSON through MessageJson, and the byte-array constructor
 * fills a new instance back from such bytes.
 */
package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;

/** A picture; type 0 normal, 1 private, 2 burn after reading (viewTime seconds). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:CustomImage", flag = MessageTag.ISCOUNTED)
public class CustomImageMessage extends MessageContent {
    public int type;
    public String localPath = "";
    public String url = "";
    public int width;
    public int height;
    public int contentId;
    public int viewTime;
    public String replyAwardMessage;
    public double messagePrice;
    public int messageSourceType;
    public String nickNameColor = "";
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

    public CustomImageMessage() {
    }

    /**
     * When the bytes fail to parse, the initialised empty strings stay and the numbers stay 0.
     */
    public CustomImageMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
