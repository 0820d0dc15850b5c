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
import jp.wasabeef.glide.transformations.BlurTransformation

/** Loads images (a video URL gives its first frame) for a view, through Glide. */
object ImageManager {
    fun with(view: View) = Request(view)

    fun builder() = Builder

    /** Addresses of an image on the file server, resized (and blurred) by the server. */
    object Builder {
        enum class ImageScaleMode(val value: String) {
            /** Exactly width x height, cropped to fit. */
            BASED_ON_WIDTH_HEIGHT("fixed")
        }

        fun load(path: String, width: Int, height: Int, blurRadius: Int, scaleMode: ImageScaleMode): String {
            val query = "w=$width&h=$height&m=${scaleMode.value}" + if (blurRadius > 0) "&blur=$blurRadius" else ""
            return path + (if ('?' in path) "&" else "?") + query
        }
    }

    class Request(private val view: View) {
        private var url: String? = null
        private var size: Size? = null
        private var listener: (() -> Unit)? = null
        private var radius = 0
        private var placeholder = 0

        fun load(url: String?) = apply { this.url = url }

        /** Decodes the image at most this large. */
        fun size(size: Size) = apply { this.size = size }

        /** Blurs the image by this radius. */
        fun radius(radius: Int) = apply { this.radius = radius }

        /** Shown while loading and when the image cannot be had. */
        fun placeholder(placeholder: Int) = apply { this.placeholder = placeholder }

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

        private fun <T> sized(builder: RequestBuilder<T>): RequestBuilder<T> {
            var b = size?.let { builder.override(it.width, it.height) } ?: builder
            if (radius > 0) b = b.transform(BlurTransformation(radius))
            if (placeholder != 0) b = b.placeholder(placeholder).error(placeholder)
            return b
        }
    }

    fun urlFormatter() = UrlFormatter

    /** Addresses of an image resized by the file server, at a JPEG [quality] (percent). */
    object UrlFormatter {
        /** [url] as [width] x [height] px; an empty or null [url] stays as it is. */
        fun resize(url: String?, width: Int, height: Int, quality: Int, scaleMode: Builder.ImageScaleMode): String? {
            if (url.isNullOrEmpty()) return url
            return url + (if ('?' in url) "&" else "?") + "w=$width&h=$height&m=${scaleMode.value}&q=$quality"
        }
    }
}
