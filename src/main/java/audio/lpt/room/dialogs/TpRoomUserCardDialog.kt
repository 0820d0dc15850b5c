/*
 * Shows a card for one room member at the bottom of the screen, using the room and member ids that
 * newInstance stores in the arguments. Unless the member is the current user, it also lets the
 * viewer follow or unfollow them, open a quick chat or send a gift. The follow button is enabled
 * only by showFollowing, which runs once AccountManager returns the member's follow state or
 * accepts a change. The field following keeps that last known state. Chat and gift each open
 * another screen and then close this card.
 */
package audio.lpt.room.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.api.AccountManager
import app.api.ApiCallback
import app.databinding.DialogTpRoomUserCardBinding
import audio.lpt.room.quick.TpQuickChatDialogActivity
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** A room member's card over the voice room: the card itself, and following, a quick chat with and gifting the member. */
class TpRoomUserCardDialog : PureBaseDialogFragment() {
    override val cancelable = true

    /**
     * Both ids are read from the arguments on each access, so they survive recreation. Creating
     * the dialog without newInstance makes requireArguments throw.
     */
    private val roomId get() = requireArguments().getInt("roomId")
    private val memberId get() = requireArguments().getInt("memberId")
    private lateinit var binding: DialogTpRoomUserCardBinding
    private var following = false

    companion object {
        fun newInstance(roomId: Int, memberId: Int) = TpRoomUserCardDialog().apply {
            arguments = Bundle().apply {
                putInt("roomId", roomId)
                putInt("memberId", memberId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogTpRoomUserCardBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.card.showUserCard(roomId, memberId, this)
        // On the viewer's own card the action row is hidden and no click listeners are attached.
        if (memberId == Util.currentUser().id) {
            binding.actions.visibility = View.GONE
            return
        }
        // Following can be changed once the member's state is known.
        binding.follow.isEnabled = false
        AccountManager.getInstance(viewLifecycleOwner).getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            // An isFollowMember value of 1 counts as already following, and any other value as not
            // following.
            override fun onSuccess(data: UserInfo) = showFollowing(data.isFollowMember == 1)
        })
        binding.follow.debounceClick {
            // The choice is made at click time from the last confirmed state. The button changes
            // only when the server accepts, in onSuccess.
            val follow = !following
            AccountManager.getInstance(viewLifecycleOwner).follow(memberId, follow, object : ApiCallback<Any?>() {
                override fun onSuccess(data: Any?) {
                    showFollowing(follow)
                    Util.showToast(if (follow) "关注成功" else "已取消关注")
                }
            })
        }
        binding.chat.debounceClick {
            TpQuickChatDialogActivity.start(requireContext(), memberId)
            dismissAllowingStateLoss()
        }
        binding.gift.debounceClick {
            // The gift dialog is shown through the parent's fragment manager, so it outlives this
            // card, which is dismissed right after.
            TpRoomGiftToSingleDialog.newInstance(roomId, memberId).show(parentFragmentManager)
            dismissAllowingStateLoss()
        }
    }

    private fun showFollowing(following: Boolean) {
        this.following = following
        binding.follow.isEnabled = true
        binding.follow.text = if (following) "已关注" else "关注"
        binding.follow.isSelected = following
    }

    override fun onWindowCreated(win: Window) {
        win.setGravity(Gravity.BOTTOM)
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        win.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
