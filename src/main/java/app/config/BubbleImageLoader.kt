/*
 * load passes plain images to the shared loadImage extension. loadBubble downloads a bitmap with
 * Glide and sets it as a view's background, stretched as a nine-patch when the bitmap carries that
 * data.
 */
package app.config

import android.graphics.Bitmap
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Loads server-provided decoration images (bubbles, tab backgrounds). */
object BubbleImageLoader {
    fun load(url: String, imageView: ImageView) = imageView.loadImage(url)

    /** A chat bubble the member has chosen: the (9-patch) image downloaded and set as [view]'s background. */
    fun loadBubble(url: String?, view: View) {
        // A null or empty url leaves the view's background as it was.
        if (url.isNullOrEmpty()) return
        Glide.with(view).asBitmap().load(url).into(object : CustomViewTarget<View, Bitmap>(view) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The chunk is present only when the decoded bitmap holds nine-patch data;
                // otherwise the image is set as a plain, unstretched bitmap.
                val chunk = resource.ninePatchChunk
                view.background = if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                    // An empty padding rect, so the bubble adds no padding to the view.
                    NinePatchDrawable(view.resources, resource, chunk, Rect(), null)
                } else {
                    BitmapDrawable(view.resources, resource)
                }
            }

            // On failure the view keeps its previous background.
            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }
}
