/*
 * Carries a group red envelope through the IM library, stored and counted under its tag. encode
 * and the byte-array constructor convert it to and from JSON through MessageJson.
 */
package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;

/** A red envelope in a group. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:GroupRedEnvelope", flag = MessageTag.ISCOUNTED)
public class GroupRedEnvelopeMessage extends MessageContent {
    public int id;
    public int senderId;
    public String title;
    public String footnote;
    public String senderTitleInfo;
    public String senderAvatar;
    public String nickNameColor;
    public String headframeUrl;
    public List<String> headframeUrlList;
    public String nickSpanBgUrl;
    public String nickSpanText;
    public String nickSpanTextColor;
    public String nickSpanStrokeColor;
    public Float nickSpanSize;
    public Float nickSpanStrokeSize;

    public GroupRedEnvelopeMessage() {
    }

    /**
     * Unparseable bytes leave id and senderId at 0 and every other field null.
     */
    public GroupRedEnvelopeMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
