package app.dynamic

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that plays a video in place: the details page resumes the one wholly on screen and pauses it on scroll. */
abstract class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun resume()
    abstract fun pause()
    abstract fun release()
}
