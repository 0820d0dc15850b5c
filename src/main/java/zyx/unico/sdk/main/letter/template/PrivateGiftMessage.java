/*
 * Carries a chat gift through the IM library, stored and counted under its tag. encode and the
 * byte-array constructor turn it to and from JSON via MessageJson, with fields matched by name.
 */
package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.util.List;

/** A gift sent in a chat. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:PrivateGift", flag = MessageTag.ISCOUNTED)
public class PrivateGiftMessage extends MessageContent {
    public String giftName;
    public int totalGiftAmount;
    public int showRemind;
    public int receiverId;
    public int senderId;
    public int sourceType;
    public String girlSentText;
    public String giftImgUrl;
    public String receiverName;
    public String receiveProfilePicture;
    public int totalCharmsNum;
    public int incCharmsNum;
    public int totalDeductDiamondNum;
    public int deductDiamondNum;
    public int giftSource;
    public String nickNameColor;
    public String headframeUrl;
    public List<String> headframeUrlList;
    public String nickSpanBgUrl;
    public String nickSpanText;
    public String nickSpanTextColor;
    public String nickSpanStrokeColor;
    public Float nickSpanSize;
    public Float nickSpanStrokeSize;

    public PrivateGiftMessage() {
    }

    /**
     * Unparseable bytes leave every int field at 0 and the strings, the list and the sizes null,
     * so totalGiftAmount reads 0.
     */
    public PrivateGiftMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
