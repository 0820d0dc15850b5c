package app.config

import android.widget.ImageView
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Loads server-provided decoration images (bubbles, tab backgrounds). */
object BubbleImageLoader {
    fun load(url: String, imageView: ImageView) = imageView.loadImage(url)
}
