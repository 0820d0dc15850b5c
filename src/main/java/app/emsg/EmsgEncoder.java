package app.emsg;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Encodes event messages into emsg payloads.
 * 用于对emsg数据进行编码
 */
public final class EmsgEncoder {

    /**
     * Both streams are reused across calls, so concurrent encode calls would mix their output.
     */
    public final ByteArrayOutputStream byteStream;
    public final DataOutputStream dataStream;

    public EmsgEncoder() {
        byteStream = new ByteArrayOutputStream(512);
        dataStream = new DataOutputStream(byteStream);
    }

    /**
     * Encodes an event message for carriage in emsg boxes.
     * 转换emessage为byte数组
     *
     * @param eventMessage The event to encode.
     * @return The serialized form.
     */
    public byte[] encode(EventMessage eventMessage) {
        // Clears the previous message so the returned bytes hold only this one.
        byteStream.reset();
        try {
            writeNullTerminatedString(dataStream, eventMessage.schemeIdUri);
            // A null value is written as an empty string so its terminator byte is still present.
            String value = eventMessage.value != null ? eventMessage.value : "";
            writeNullTerminatedString(dataStream, value);
            // Duration and id are each written as 8-byte big-endian longs.
            dataStream.writeLong(eventMessage.durationMs);
            dataStream.writeLong(eventMessage.id);
            dataStream.write(eventMessage.messageData);
            dataStream.flush();
            return byteStream.toByteArray();
        } catch (IOException e) {
            // Wraps IOException as unchecked so encode declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    public static void writeNullTerminatedString(DataOutputStream stream, String value)
            throws IOException {
        // UTF-8, as the decoder reads it. "ab" becomes 61 62 then the 00 terminator.
        stream.write(value.getBytes(StandardCharsets.UTF_8));
        stream.writeByte(0); // Null terminator
    }

}
