/*
 * Turns a track's Format into one line of text, with all fixed wording taken from string resources
 * and parts joined by a resource join format. getDescription picks the track type, then joins role
 * labels, resolution and bitrate for video, main label, channel label and bitrate for audio, or
 * uses the main label alone otherwise, falling back to the unknown-description string when
 * everything is empty.
 */
package app.ui.labels;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.Locale;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

/**
 * Track label formatter that produces a single line label built from the track information.
 */
public class TrackLabelFormatter implements LabelFormatter {
    /**
     * Checked non-null in the constructor and used for every label string.
     */
    public final Resources resources;

    public TrackLabelFormatter(Resources resources) {
        this.resources = Assertions.checkNotNull(resources);
    }

    // Returns 2 for video-like tracks, 1 for audio-like tracks and -1 when unknown.
    public static int getTrackType(Format format) {
        // A known type from the sample MIME type wins; codecs, then dimensions, then audio fields
        // are checked only when it is unknown.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != C.TRACK_TYPE_UNKNOWN) {
            return trackType;
        } else if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_VIDEO;
        } else if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_AUDIO;
        } else if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
            return C.TRACK_TYPE_VIDEO;
        } else if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
            return C.TRACK_TYPE_AUDIO;
        } else {
            return C.TRACK_TYPE_UNKNOWN;
        }
    }

    public final String getBitrateDescription(Format format) {
        int bitrate = format.bitrate;
        // Shown in millions as a float, so 2,500,000 becomes 2.5; unknown gives an empty part.
        return bitrate == Format.NO_VALUE
                ? ""
                : resources.getString(StringIds.BITRATE_FORMAT, bitrate / 1000000f);
    }

    /**
     * Parts must be non-null; empty ones are skipped, the first kept as is and the rest nested: a,
     * empty, b, c gives JOIN(JOIN(a, b), c).
     */
    public final String joinNonEmpty(String... strings) {
        String joined = "";
        for (String string : strings) {
            if (string.length() > 0) {
                if (TextUtils.isEmpty(joined)) {
                    joined = string;
                } else {
                    joined = resources.getString(StringIds.JOIN_FORMAT, joined, string);
                }
            }
        }
        return joined;
    }
    
    /**
     * Returns the display name of the track language, with its first letter in upper case.
     */
    public final String getLanguageLabel(Format format) {
        String language = format.language;
        // Null, empty or und, the ISO 639 code for undetermined, gives no language part.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return "";
        }

        // From API 21 the string is parsed as a BCP 47 tag such as pt-BR; before that, as a bare
        // language code.
        Locale languageLocale = Util.SDK_INT >= 21
                ? Locale.forLanguageTag(language)
                : new Locale(language);
        Locale displayLocale = Util.getDefaultDisplayLocale();
        String languageName = languageLocale.getDisplayName(displayLocale);
        if (TextUtils.isEmpty(languageName)) {
            return "";
        }
        try {
            // Upper-cases the first code point, so a leading surrogate pair stays whole; español
            // in a Spanish locale becomes Español.
            int firstCodePointLen = languageName.offsetByCodePoints(0, 1);
            String upcaseFirstCodePoint = languageName.substring(0, firstCodePointLen)
                    .toUpperCase(displayLocale);
            languageName = upcaseFirstCodePoint + languageName.substring(firstCodePointLen);
        } catch (IndexOutOfBoundsException e) {
            // Keep the name unchanged
        }
        return languageName;
    }

    public final String getRoleFlagLabels(Format format) {
        // Labels join in fixed order: alternative, supplementary, descriptive, captions, each only
        // when its flag is set.
        String result = "";
        if ((format.roleFlags & C.ROLE_FLAG_ALTERNATE) != 0) {
            result = resources.getString(StringIds.ROLE_ALTERNATIVE);
        }
        if ((format.roleFlags & C.ROLE_FLAG_SUPPLEMENTARY) != 0) {
            result = joinNonEmpty(result, resources.getString(StringIds.ROLE_SUPPLEMENTARY));
        }
        if ((format.roleFlags & C.ROLE_FLAG_COMMENTARY) != 0) {
            result = joinNonEmpty(result, resources.getString(StringIds.ROLE_DESCRIPTIVE));
        }
        // Either caption flag adds the one captions label, once even when both are set.
        if ((format.roleFlags & (C.ROLE_FLAG_CAPTION | C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND)) != 0) {
            result = joinNonEmpty(result, resources.getString(StringIds.ROLE_CAPTIONS));
        }
        return result;
    }

    @Override
    public String getDescription(Format format) {
        int trackType = getTrackType(format);
        String result;
        if (trackType == C.TRACK_TYPE_VIDEO) {
            result = joinNonEmpty(
                    getRoleFlagLabels(format),
                    getResolutionLabel(format),
                    getBitrateDescription(format));
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            result = joinNonEmpty(
                    getMainLabel(format), getChannelLabel(format), getBitrateDescription(format));
        } else {
            // Text and unknown tracks never show resolution, channels or bitrate.
            result = getMainLabel(format);
        }
        // Reached only when every part is empty, e.g. audio with no language, roles, label,
        // channels or bitrate.
        if (result.length() == 0) {
            result = resources.getString(StringIds.DESCRIPTION_UNKNOWN);
        }
        return result;
    }

    public final String getMainLabel(Format format) {
        String mainLabel = joinNonEmpty(getLanguageLabel(format), getRoleFlagLabels(format));
        // The raw label is used only when language and roles are both empty.
        return TextUtils.isEmpty(mainLabel) ? getRawLabel(format) : mainLabel;
    }

    public final String getResolutionLabel(Format format) {
        int width = format.width;
        int height = format.height;
        return width == Format.NO_VALUE || height == Format.NO_VALUE
                ? ""
                : resources.getString(StringIds.RESOLUTION_FORMAT, width, height);
    }

    public final String getChannelLabel(Format format) {
        int channelCount = format.channelCount;
        if (channelCount == Format.NO_VALUE || channelCount < 1) {
            return "";
        }
        switch (channelCount) {
            case 1:
                return resources.getString(StringIds.CHANNELS_MONO);
            case 2:
                return resources.getString(StringIds.CHANNELS_STEREO);
            // Six and seven channels both give the 5.1 label; 3 to 5 and above 8 get the generic
            // label.
            case 6:
            case 7:
                return resources.getString(StringIds.CHANNELS_5_1);
            case 8:
                return resources.getString(StringIds.CHANNELS_7_1);
            default:
                return resources.getString(StringIds.CHANNELS_GENERIC);
        }
    }

    

    public final String getRawLabel(Format format) {
        // Null becomes an empty string, so joinNonEmpty never receives null from here.
        return TextUtils.isEmpty(format.label) ? "" : format.label;
    }
}
