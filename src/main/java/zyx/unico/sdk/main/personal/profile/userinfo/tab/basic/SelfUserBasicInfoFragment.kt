/*
 * Shows the member's own basic data and links to their videos. For women it also links to the
 * voice signature and the cover video. Data comes from the activity-scoped UserInfoViewModel:
 * profile changes rewrite the rows, and the video list adds its count to the videos link.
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
import zyx.unico.sdk.main.personal.covervideo.FemaleVideoActivity
import zyx.unico.sdk.main.personal.profile.userinfo.video.EditVideoActivity
import zyx.unico.sdk.main.personal.voicesign.VoiceSignatureActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The 资料 tab of the member's own profile: the basic data, and the ways to their voice signature, videos and cover video. */
class SelfUserBasicInfoFragment : PureBaseFragment() {
    /**
     * Shared with the hosting activity, so this tab sees the same loaded profile and videos as the
     * other tabs.
     */
    private val viewModel by activityViewModels<UserInfoViewModel>()
    /**
     * Read lazily, and throws if the fragment has no arguments. newInstance always sets them.
     */
    private val memberId by lazy { requireArguments().getInt("memberId") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentUserBasicInfoBinding.inflate(inflater, container, false)
        // the voice signature and the cover video are for women (gender 2), as the profile shows them
        val woman = Util.currentUser().gender == 2
        binding.voiceSignEntry.visibility = if (woman) View.VISIBLE else View.GONE
        binding.coverVideoEntry.visibility = if (woman) View.VISIBLE else View.GONE
        binding.voiceSignEntry.debounceClick { VoiceSignatureActivity.start(it.context) }
        binding.coverVideoEntry.debounceClick { FemaleVideoActivity.start(it.context) }
        // Shown without a count until the video list arrives.
        binding.videosEntry.text = "我的视频 ›"
        binding.videosEntry.debounceClick { EditVideoActivity.launch(it.context, memberId, false) }
        viewModel.userInfo.observe(viewLifecycleOwner) { binding.basicRows.text = basicRows(it) }
        // For example, 2 videos shows "我的视频（2） ›".
        viewModel.videos.observe(viewLifecycleOwner) { binding.videosEntry.text = "我的视频（${it.size}） ›" }
        return binding.root
    }

    companion object {
        /**
         * The memberId goes in arguments, so it is kept when the fragment is recreated.
         */
        fun newInstance(memberId: Int): Fragment = SelfUserBasicInfoFragment().apply { arguments = Bundle().apply { putInt("memberId", memberId) } }
    }
}
