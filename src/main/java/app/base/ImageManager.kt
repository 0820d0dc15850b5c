package app.base

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/** Loads images (a video URL gives its first frame) for a view, through Glide. */
object ImageManager {
    fun with(view: View) = Request(view)

    class Request(private val view: View) {
        private var url: String? = null
        private var size: Size? = null
        private var listener: (() -> Unit)? = null

        fun load(url: String?) = apply { this.url = url }

        /** Decodes the image at most this large. */
        fun size(size: Size) = apply { this.size = size }

        /** Called once the load has ended, whether the image came or not. */
        fun listener(listener: () -> Unit) = apply { this.listener = listener }

        fun into(imageView: ImageView) {
            sized(Glide.with(view).load(url)).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    listener?.invoke()
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    imageView.post { listener?.invoke() }
                    return false
                }
            }).into(imageView)
        }

        /** Hands the decoded bitmap (null when it cannot be had) to [callback]. */
        fun into(callback: (Bitmap?) -> Unit) {
            sized(Glide.with(view).asBitmap().load(url)).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)

                override fun onLoadFailed(errorDrawable: Drawable?) = callback(null)

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
        }

        private fun <T> sized(builder: RequestBuilder<T>): RequestBuilder<T> =
            size?.let { builder.override(it.width, it.height) } ?: builder
    }
}
