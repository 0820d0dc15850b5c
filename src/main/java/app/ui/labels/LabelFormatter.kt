/*
 * Turns an ExoPlayer track Format into a description string; implementations choose the wording.
 */
package app.ui.labels

import com.google.android.exoplayer2.Format

interface LabelFormatter {
    fun getDescription(format: Format): String
}
