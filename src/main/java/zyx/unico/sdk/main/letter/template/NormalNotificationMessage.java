package zyx.unico.sdk.main.letter.template;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import zyx.unico.sdk.bean.PaoDaoInfo;

/** A notice line; realContent, when set, is its rich form. Sent and stored as the JSON of its fields. */
@MessageTag(value = "HQ:NormalNotification", flag = MessageTag.ISPERSISTED)
public class NormalNotificationMessage extends MessageContent {
    public String content = "";
    public String desc;
    public PaoDaoInfo realContent;
    /** The rich text once built (not sent). */
    public transient CharSequence uiContentSpannable;

    public NormalNotificationMessage() {
    }

    public NormalNotificationMessage(byte[] data) {
        MessageJson.decode(data, this);
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }
}
