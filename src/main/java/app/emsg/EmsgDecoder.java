package app.emsg;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Decodes emsg payloads into event message metadata.
 */
public final class EmsgDecoder extends SimpleMetadataDecoder {

    /**
     * Reads in fixed order: two null-terminated UTF-8 strings, then two 64-bit longs, then
     * the rest as message data. Changing the order misparses every later field.
     */
    public EventMessage parseEventMessage(ParsableByteArray emsg) {
        String schemeIdUri = emsg.readNullTerminatedString();
        String value = emsg.readNullTerminatedString();

        long durationMs = emsg.readLong();
        long id = emsg.readLong();

        // Message data is every byte from the current position up to the limit. It is copied, so
        // the entry does not share the input array.
        byte[] messageData =
                Arrays.copyOfRange(emsg.getData(), emsg.getPosition(), emsg.limit());
        return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
    }


    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        // Uses the buffer's backing array from offset 0 up to its limit, ignoring the position.
        // The buffer must therefore be array-backed.
        return new Metadata(new Metadata.Entry[]{parseEventMessage(new ParsableByteArray(buffer.array(), buffer.limit()))});
    }

}
