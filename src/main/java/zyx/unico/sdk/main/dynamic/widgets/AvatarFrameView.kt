package zyx.unico.sdk.main.dynamic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.hiquan.R
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** A member's round avatar with the head frame they wear, if any, drawn around it. */
class AvatarFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val avatar = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val frame = ImageView(context)

    init {
        addView(avatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows [url] in a circle of [size] px, with the head frame [frameUrl] over it (none when empty). */
    fun setAvatar(url: String?, frameUrl: String?, size: Int) {
        avatar.layoutParams = (avatar.layoutParams as LayoutParams).apply { width = size; height = size }
        avatar.loadImage(url, size, options = RequestOptions().circleCrop(), placeholder = R.drawable.shape_avatar_default)
        frame.visibility = if (frameUrl.isNullOrEmpty()) GONE else VISIBLE
        if (!frameUrl.isNullOrEmpty()) frame.loadImage(frameUrl)
    }
}
