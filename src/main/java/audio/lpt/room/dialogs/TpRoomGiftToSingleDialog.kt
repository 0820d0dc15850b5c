/*
 * A bottom dialog for giving a gift to one room member: a header with the member's nickname and
 * avatar from the server, and the backpack page in the giftPage container. newInstance stores
 * roomId and memberId as arguments; memberId is read back through the getter each time it is
 * needed.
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
import app.databinding.DialogTpRoomGiftToSingleBinding
import app.gift.GiftBagRepo
import audio.lpt.room.gift.TpBagFragment
import com.hiquan.R
import zyx.unico.sdk.basic.PureBaseDialogFragment
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage

/** Giving a gift to one member of the voice room: who it goes to, over the gifts to choose from. */
class TpRoomGiftToSingleDialog : PureBaseDialogFragment() {
    override val cancelable = true

    /**
     * requireArguments throws when the dialog was built without arguments, so create it through
     * newInstance; a missing key reads as 0.
     */
    private val memberId get() = requireArguments().getInt("memberId")
    /**
     * Assigned in onCreateView, which runs before onViewCreated and the profile callback that
     * write into it.
     */
    private lateinit var binding: DialogTpRoomGiftToSingleBinding

    companion object {
        fun newInstance(roomId: Int, memberId: Int) = TpRoomGiftToSingleDialog().apply {
            arguments = Bundle().apply {
                putInt("roomId", roomId)
                putInt("memberId", memberId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogTpRoomGiftToSingleBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The room's backpack page (scene 4) gives to this member; sending from it closes this dialog.
        GiftBagRepo.open(this, memberId)
        // After a recreation the child fragment manager restores the bag page itself, so adding it
        // again would stack a second page.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.giftPage, TpBagFragment.newInstance(4, memberId)).commitNow()
        }
        AccountManager.getInstance(viewLifecycleOwner).getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                // A null nickname leaves the title as "送礼物给 " with its trailing space.
                binding.title.text = "送礼物给 ${data.nickName ?: ""}"
                binding.avatar.loadImage(data.profilePicture, options = ViewUtils.avatarOptions())
            }
        })
    }

    /**
     * Pins the dialog to the bottom at full width and content height; the transparent window
     * background leaves only the layout's own background visible.
     */
    override fun onWindowCreated(win: Window) {
        win.setGravity(Gravity.BOTTOM)
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        win.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
