// Stand-in for RongCloud IMLib (2.x/4.x API): the SDK's text message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    public TextMessage() {
    }

    /**
     * RongCloud's TextMessage also reads the sender's "user" and "mentionedInfo" from this JSON,
     * while this stub keeps only content and extra.
     */
    public TextMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = o.optString("content");
            extra = o.has("extra") ? o.optString("extra") : null;
        } catch (JSONException e) {
            content = "";
        }
    }

    @Override
    public byte[] encode() {
        // It also writes no "user" or "mentionedInfo", where RongCloud's encode adds them when
        // they are set.
        JSONObject o = new JSONObject();
        try {
            o.put("content", content);
            if (extra != null) o.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    /** The app's own data carried with the message (JSON). */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
