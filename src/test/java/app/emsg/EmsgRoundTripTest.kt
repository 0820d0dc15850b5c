/*
 * Encodes ExoPlayer EventMessage values with EmsgEncoder, writes the bytes into a
 * MetadataInputBuffer, decodes them with EmsgDecoder and expects exactly one entry equal to the
 * original message.
 */
package app.emsg

import com.google.android.exoplayer2.metadata.MetadataInputBuffer
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmsgRoundTripTest {
    @Test
    fun encodedMessagesDecodeToTheSameMessages() {
        val encoder = EmsgEncoder()
        val decoder = EmsgDecoder()
        // The first message has a duration and an id above 4_294_967_295, the largest unsigned
        // 32-bit value, so both must survive as 64-bit numbers. The second carries a non-ASCII
        // value and UTF-8 data.
        val messages = listOf(
            EventMessage("urn:scte:scte35:2014:bin", "1", 5_000_000_000L, 4_294_967_297L, byteArrayOf(1, 2, 3)),
            EventMessage("urn:hiquan:gift", "礼物 ❤ Grüße", 1500L, 42L, "送出".toByteArray()),
        )
        for (message in messages) {
            val bytes = encoder.encode(message)
            val input = MetadataInputBuffer()
            input.ensureSpaceForWrite(bytes.size)
            input.data!!.put(bytes)
            // Flipping sets the limit to the bytes written and the position back to 0, so the
            // decoder reads exactly the encoded message.
            input.flip()
            val metadata = decoder.decode(input)!!
            assertEquals(1, metadata.length())
            assertEquals(message, metadata.get(0))
        }
    }
}
