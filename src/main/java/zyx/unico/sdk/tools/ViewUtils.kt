package zyx.unico.sdk.tools

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/** View helpers shared by the screens. */
class ViewUtils {
    companion object {
        /** Taps closer together than this after an accepted tap are ignored. */
        private const val CLICK_INTERVAL_MS = 500L

        /** The system bars' inset in px, as the screens' base activity last measured it. */
        internal val fitsSysPadding = MutableLiveData(0)

        /** Screens pad their `fitsSys` view by half of this on each side. */
        fun getFitsSysPaddingData(): LiveData<Int> = fitsSysPadding

        fun hideKeyboard(activity: Activity?) {
            if (activity == null) return
            val view = activity.currentFocus ?: activity.window?.decorView ?: return
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun hideKeyboard(fragment: Fragment) = hideKeyboard(fragment.activity)

        /** Sets a click listener that ignores rapid repeat taps; [block] receives the clicked view. */
        fun View.debounceClick(block: (View) -> Unit) {
            var lastClick: Long? = null
            setOnClickListener { view ->
                val now = SystemClock.elapsedRealtime()
                if (lastClick.let { it == null || now - it >= CLICK_INTERVAL_MS }) {
                    lastClick = now
                    block(view)
                }
            }
        }

        /** Loads [url] into this view, sized to [width] x [height] px when given, [placeholder] while loading and on failure. */
        fun ImageView.loadImage(
            url: String?, width: Int = 0, height: Int = width, placeholder: Int = 0,
            options: RequestOptions? = null, transformation: Transformation<Bitmap>? = null
        ) {
            var request = options ?: RequestOptions()
            if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
            if (width > 0 && height > 0) request = request.override(width, height)
            if (transformation != null) request = request.transform(transformation)
            Glide.with(this).load(url).apply(request).into(this)
        }

        /** Loads the cover picture of the video at [url], which the file host gives for the video's address asked with `cover=1`. */
        fun ImageView.loadCover(url: String?, transformation: Transformation<Bitmap>? = null) =
            loadImage(url?.let { "$it${if ('?' in it) '&' else '?'}cover=1" }, transformation = transformation)

        /** Rounded corners of 12 dp. */
        fun roundTransform(): Transformation<Bitmap> = RoundedCorners(Util.dp2px(12))

        /** The options avatars load with: round, with the default avatar while loading or missing. */
        fun avatarOptions(): RequestOptions = RequestOptions().circleCrop()
            .placeholder(com.hiquan.R.drawable.default_avatar).error(com.hiquan.R.drawable.default_avatar)

        /** The activity a view is shown in, or null. */
        fun findActivity(view: View): FragmentActivity? {
            var context: Context? = view.context
            while (context is ContextWrapper) {
                if (context is FragmentActivity) return context
                context = context.baseContext
            }
            return null
        }

        fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, false)

        /** The status bar's height in px (0 where the system has none). */
        fun statusBarHeight(): Int {
            val resources = Util.appContext().resources
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id != 0) resources.getDimensionPixelSize(id) else 0
        }

        /** Crops an image to a circle. */
        fun circleTransform(): Transformation<Bitmap> = CircleCrop()

        /** The lifecycle owner a view is shown in: its activity. */
        fun requireLifecycleOwner(view: View): LifecycleOwner =
            findActivity(view) ?: throw IllegalStateException("View is not shown in an activity: $view")
        /** Shows the icon [res] in this image view. */
        fun ImageView.showIcon(@DrawableRes res: Int) = setImageResource(res)

        /** The height of the system navigation bar in px; 0 where the system has none. */
        fun getNavigationBarHeight(): Int {
            val resources = Util.appContext().resources
            val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (id != 0) resources.getDimensionPixelSize(id) else 0
        }

        /** The fragment whose view holds [view], or null when it sits in an activity's own views. */
        fun fragmentOf(view: View): Fragment? = try {
            FragmentManager.findFragment(view)
        } catch (e: IllegalStateException) {
            null
        }

        /** Observes [live] for as long as [view]'s activity lives. */
        fun <T> observe(live: LiveData<T>, view: View, block: (T) -> Unit) =
            live.observe(requireLifecycleOwner(view)) { block(it) }
    }
}
