// Stand-in for RongCloud IMLib (2.x/4.x API): the SDK's voice message (a file with its length).
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK, whose HQVoiceMessage extends MediaMessageContent, this stub extends
 * MessageContent directly and keeps the local and remote file addresses in its own fields.
 */
@MessageTag("RC:HQVCMsg")
public class HQVoiceMessage extends MessageContent {
    private Uri localPath;
    private Uri fileUrl;
    private int duration;
    private String extra;

    /** A recorded voice file of [duration] seconds. */
    public static HQVoiceMessage obtain(Uri localPath, int duration) {
        HQVoiceMessage m = new HQVoiceMessage();
        m.localPath = localPath;
        m.duration = duration;
        return m;
    }

    public HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            localPath = o.has("localPath") ? Uri.parse(o.optString("localPath")) : null;
            fileUrl = o.has("remoteUrl") ? Uri.parse(o.optString("remoteUrl")) : null;
            duration = o.optInt("duration");
            extra = o.has("extra") ? o.optString("extra") : null;
        } catch (JSONException e) {
            duration = 0;
        }
    }

    @Override
    public byte[] encode() {
        // The stub writes only these four keys and never the sender's user info, which the SDK
        // adds when it is set.
        JSONObject o = new JSONObject();
        try {
            if (localPath != null) o.put("localPath", localPath.toString());
            if (fileUrl != null) o.put("remoteUrl", fileUrl.toString());
            o.put("duration", duration);
            if (extra != null) o.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    /** Where the file can be downloaded. */
    public Uri getFileUrl() {
        return fileUrl;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    /** The app's own data carried with the message (JSON). */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
