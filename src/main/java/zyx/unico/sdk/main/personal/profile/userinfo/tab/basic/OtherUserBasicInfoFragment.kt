/*
 * Shows another member's basic data and a link to their videos, driven by the UserInfoViewModel
 * shared with the hosting activity. Changes to the profile data rewrite the rows, and the video
 * list sets the count on the link.
 */
package zyx.unico.sdk.main.personal.profile.userinfo.tab.basic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.databinding.FragmentUserBasicInfoBinding
import app.userinfo.UserInfoViewModel
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.main.personal.profile.userinfo.video.EditVideoActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The 资料 tab of another member's profile: their basic data and the way to their videos. */
class OtherUserBasicInfoFragment : PureBaseFragment() {
    /**
     * Scoped to the activity, so every tab of the profile reads the same user data and video list.
     */
    private val viewModel by activityViewModels<UserInfoViewModel>()
    /**
     * Throws if the fragment has no arguments. newInstance always sets them.
     */
    private val memberId by lazy { requireArguments().getInt("memberId") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentUserBasicInfoBinding.inflate(inflater, container, false)
        // Shown without a count until the video list arrives.
        binding.videosEntry.text = "TA的视频 ›"
        binding.videosEntry.debounceClick { EditVideoActivity.launch(it.context, memberId, false) }
        viewModel.userInfo.observe(viewLifecycleOwner) { binding.basicRows.text = basicRows(it) }
        // For example, 3 videos shows "TA的视频（3） ›".
        viewModel.videos.observe(viewLifecycleOwner) { binding.videosEntry.text = "TA的视频（${it.size}） ›" }
        return binding.root
    }

    companion object {
        /**
         * Put the memberId in arguments so it survives fragment recreation.
         */
        fun newInstance(memberId: Int): Fragment = OtherUserBasicInfoFragment().apply { arguments = Bundle().apply { putInt("memberId", memberId) } }
    }
}
