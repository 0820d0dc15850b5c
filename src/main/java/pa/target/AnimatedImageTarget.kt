package pa.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide target that plays an animated image [loopCount] times (Int.MAX_VALUE: forever). */
class AnimatedImageTarget(view: ImageView, private val loopCount: Int) : DrawableImageViewTarget(view) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        if (resource is GifDrawable) resource.setLoopCount(if (loopCount == Int.MAX_VALUE) GifDrawable.LOOP_FOREVER else loopCount)
        super.onResourceReady(resource, transition)
        start()
    }

    /** Starts the animation of what is shown, if it is animated. */
    fun start() {
        (view.drawable as? Animatable)?.start()
    }

    fun stop() {
        (view.drawable as? Animatable)?.stop()
    }
}
