package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** An AI chat's scene card: the scenes to choose from (JSON list of VirtualSceneBean) and the AI chat it belongs to. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:AiScene", flag = MessageTag.ISPERSISTED)
public class AiSceneMessage extends MessageContent {
    public String sceneList;
    public int vId;
    public int vMemberId;

    public AiSceneMessage() {
    }

    public AiSceneMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
