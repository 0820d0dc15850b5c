/*
 * Shows the member's videos as a vertical list of text rows, rebuilt each time the shared
 * `UserInfoViewModel` emits a new video list. Tapping a row opens that video in the video viewer.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.base.BaseActivity
import app.userinfo.UserInfoViewModel
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick
import zyx.unico.sdk.widgets.pub.VideoViewerActivity

/** A profile's video tab: one line per video of the member, which opens in the video viewer. */
class ProfileVideoListFragment : PureBaseFragment() {
    /**
     * The ViewModel is scoped to the host activity, so this tab reads the same video list as the
     * rest of the profile screen.
     */
    private val viewModel by activityViewModels<UserInfoViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        // Each emission clears the old rows first; without that, the rows would pile up.
        viewModel.videos.observe(viewLifecycleOwner) { videos ->
            list.removeAllViews()
            videos.forEachIndexed { i, video ->
                list.addView(TextView(inflater.context).apply {
                    // Videos with videoStatus 0 get an under-review tag. For example, the second
                    // video while pending reads 视频 2（审核中）.
                    text = "视频 ${i + 1}" + if (video.videoStatus == 0) "（审核中）" else ""
                    textSize = 15f
                    setPadding(Util.dp2px(16), Util.dp2px(12), Util.dp2px(16), Util.dp2px(12))
                    // Each row gets its own transition name by index; the third row, for example,
                    // is profileVideo2.
                    transitionName = "profileVideo$i"
                    // The click casts the host activity to BaseActivity, so the fragment must live
                    // in one.
                    debounceClick { VideoViewerActivity.launch(activity as BaseActivity, it, video.videoUrl.orEmpty(), video.width, video.height) }
                })
            }
        }
        return list
    }

    companion object {
        /**
         * The member id is passed as the "memberId" argument.
         */
        fun newInstance(memberId: Int): Fragment = ProfileVideoListFragment().apply { arguments = Bundle().apply { putInt("memberId", memberId) } }
    }
}
