package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Members an AI chat recommends (recommendList: JSON list of VirtualAssociateUserBean). Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:AiAssociateRecommend", flag = MessageTag.ISPERSISTED)
public class AiAssociateRecommendMessage extends MessageContent {
    public String title;
    public String desc;
    public String recommendList;

    public AiAssociateRecommendMessage() {
    }

    public AiAssociateRecommendMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
