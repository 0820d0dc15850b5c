/*
 * Checks the labels TrackLabelFormatter builds from ExoPlayer Format objects using the app's
 * resources. A video track gets its size and bitrate, and an audio track its language, role and
 * channel layout. A format with nothing set gets the unknown label.
 */
package app.ui.labels

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackLabelFormatterTest {
    @Test
    fun labelsVideoAudioAndUnknownTracks() {
        val formatter = TrackLabelFormatter(RuntimeEnvironment.getApplication().resources)
        val video = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264)
            .setWidth(1280).setHeight(720).setAverageBitrate(2_500_000).build()
        val audio = Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("de")
            .setRoleFlags(C.ROLE_FLAG_COMMENTARY).setChannelCount(6).build()
        // An average bitrate of 2,500,000 bits per second is shown as 2.50 Mbps, with two
        // decimals.
        assertEquals("1280 × 720, 2.50 Mbps", formatter.getDescription(video))
        // The language code de becomes its display name, the commentary role flag its own label,
        // and six channels 5.1 surround sound.
        assertEquals("German, Commentary, 5.1 surround sound", formatter.getDescription(audio))
        assertEquals("Unknown", formatter.getDescription(Format.Builder().build()))
    }
}
