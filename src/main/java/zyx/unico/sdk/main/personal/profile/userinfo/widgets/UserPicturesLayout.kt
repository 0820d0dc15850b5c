/*
 * Shows the avatar image and a cover-video button on a profile header. bind() stores the UserInfo
 * that the avatar click reads. The cover-video button is driven by the activity-scoped
 * RelationViewModel, which is observed from construction on.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import app.databinding.UserPicturesBinding
import app.member.RelationViewModel
import com.hiquan.R
import zyx.unico.sdk.bean.Photo
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

/**
 * A profile's header picture: the member's avatar, which opens in the photo viewer, and a button
 * for the member's cover video once the profile's RelationViewModel found an approved one.
 */
class UserPicturesLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The layout is inflated and attached to this FrameLayout at construction.
     */
    private val binding = UserPicturesBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Stays null until bind(), and avatar taps do nothing until then.
     */
    private var userInfo: UserInfo? = null

    init {
        // The host activity is looked up once, at construction. If it is not a BaseActivity,
        // avatar taps do nothing and the cover video is never observed.
        val activity = ViewUtils.findActivity(this) as? BaseActivity
        binding.picture.debounceClick {
            // A missing or empty profilePicture makes the tap a no-op.
            val url = userInfo?.profilePicture?.takeIf { it.isNotEmpty() } ?: return@debounceClick
            activity ?: return@debounceClick
            PhotoViewerActivity.launch(activity, binding.picture, Photo(url, url), "userProfile")
        }
        // The ViewModel comes from the activity, so it is the same instance other views in that
        // activity get. Observation follows the activity's lifecycle, not this view's.
        activity?.let { host ->
            ViewModelProvider(host)[RelationViewModel::class.java].coverVideo.observe(host) { video ->
                val shown = video?.takeIf { it.videoStatus == 1 && !it.videoUrl.isNullOrEmpty() }
                // The button shows only for a video with videoStatus 1 and a non-empty URL. A
                // video with status 0 hides it.
                binding.coverVideo.visibility = if (shown == null) View.GONE else View.VISIBLE
                // The listener is replaced on every emission, so it always holds the latest
                // approved video.
                binding.coverVideo.debounceClick {
                    if (shown != null) VideoViewerActivity.launch(host, binding.coverVideo, shown.videoUrl!!, shown.width, shown.height)
                }
            }
        }
    }

    /**
     * bind() must be called before avatar taps can open anything.
     */
    fun bind(userInfo: UserInfo) {
        this.userInfo = userInfo
        binding.picture.loadImage(userInfo.profilePicture, placeholder = R.drawable.default_avatar)
    }
}
