package app.config

import android.graphics.Bitmap
import android.graphics.NinePatch
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/** Chat bubbles the member has chosen: a (9-patch) image downloaded and set as a view's background. */
object BubbleImageLoader {
    fun loadBubble(url: String?, view: View) {
        if (url.isNullOrEmpty()) return
        Glide.with(view).asBitmap().load(url).into(object : CustomViewTarget<View, Bitmap>(view) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val chunk = resource.ninePatchChunk
                view.background = if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                    NinePatchDrawable(view.resources, resource, chunk, android.graphics.Rect(), null)
                } else {
                    BitmapDrawable(view.resources, resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }
}
