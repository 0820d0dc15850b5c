/*
 * A title bar for a quick chat, with a back button, the member's nickname and an exit button that
 * invites the loaded member into the current room. loadMemberInfo must run first, since the exit
 * button does nothing while memberId is null. A successful info fetch sets the name and posts a
 * QuickMemberDetailBean through MemberEvents. Every size change passes the view's height to the
 * activity-scoped QuickChatViewModel.
 */
package audio.lpt.room.quick

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.JvmOverloads
import app.message.QuickChatViewModel
import app.room.RoomState
import app.api.AccountManager
import app.api.ApiCallback
import app.databinding.TpQuickChatTitleBinding
import app.event.MemberEvents
import zyx.unico.sdk.bean.QuickMemberDetailBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class TpQuickChatTitleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    val binding = TpQuickChatTitleBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The model is resolved on first use and scoped to the activity, so other views in that
     * activity share it. It stays null if no activity is found.
     */
    private val viewModel: QuickChatViewModel? by lazy {
        ViewUtils.findActivity(this)?.let { ViewModelProvider(it).get(QuickChatViewModel::class.java) }
    }

    private var memberId:Int? = null

    init {
        binding.ivBack.debounceClick {
            ViewUtils.findActivity(this)?.onBackPressed()
        }
        // Unlike the back button, this listener is not debounced, so each tap sends its own invite
        // request.
        binding.btnExit.setOnClickListener {
            val invitedUserId = memberId
            if (invitedUserId != null) {
                val roomId = RoomState.getCurrentRoomId()
                // With no current room, only the toast is shown and no request is made.
                if (roomId == null) {
                    Util.showToast("你已经离开房间")
                } else {
                    AccountManager.getInstance(this)
                        .inviteToRoom(invitedUserId, roomId, object : ApiCallback<Any?>() {
                            override fun onSuccess(data: Any?) {
                                super.onSuccess(data)
                                Util.showToast("邀请成功")
                            }
                        })
                }
            }
        }
    }

    fun loadMemberInfo(memberId: Int) {
        // memberId is set before the request, so the exit button works even if the info fetch
        // fails.
        this.memberId = memberId
        AccountManager.getInstance(this).getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo) {
                binding.tvName.text = data.nickName
                MemberEvents.post(QuickMemberDetailBean.fromQuickMemberDetailBean(data))
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // h is the new height, pushed on the first layout and on every resize after it.
        viewModel?.setHeight(h)
    }
}
