package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** An invitation into a voice room. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:TpRoomInvite", flag = MessageTag.ISCOUNTED)
public class TpRoomInviteMessage extends MessageContent {
    public String inviteContent;
    public String voiceRoomName;
    public String voiceRoomImage;
    public String voiceRoomNo;
    public String voiceRoomId;

    public TpRoomInviteMessage() {
    }

    public TpRoomInviteMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
