/*
 * Shows a room member's profile card inside a TpRoomUserCardDialog and routes its buttons to room
 * actions. showUserCard stores the room id, user id and owning dialog, then fetches the user
 * asynchronously. On success, bindUserInfo fills the views and decides which buttons show. Click
 * handlers read the stored userInfo, so mention, menu and copy do nothing until that fetch
 * succeeds. Room-admin actions go through openActionMenu, which opens a confirmation dialog for
 * each action except removing a manager, before calling TpRoomManager.
 */
package audio.lpt.room.dialogs

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import audio.lpt.room.TpRoomChatFragment

import com.hiquan.R

import kotlin.jvm.JvmOverloads

import app.api.AccountManager
import app.api.ApiCallback
import app.core.AppContext
import app.databinding.TpRoomUserCardBinding
import app.dialog.CommonDialog
import app.dialog.MenuDialog
import app.ids.ResourceUtil
import app.room.TpRoomManager
import app.span.ConversationSpanFactory
import app.text.SpannableBuilder
import app.widget.ManagePopup

import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils
import zyx.unico.sdk.tools.ViewUtils.Companion.loadImage
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class TpRoomUserCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflating with this as the parent puts the card's views directly inside this layout.
     */
    private val binding: TpRoomUserCardBinding = TpRoomUserCardBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Stays null until showUserCard runs; only used to dismiss the card after a navigating action.
     */
    private var dialog: TpRoomUserCardDialog? = null
    private var roomId: Int? = null
    private var userId: Int? = null
    /**
     * Set only by the successful user fetch; until then it is null and most click handlers skip.
     */
    private var userInfo: UserInfo? = null

    init {
        // Hidden until bindUserInfo has the user and the viewer's role to decide on it.
        binding.invite.visibility = GONE
        binding.text31.text = "@TA"
        binding.text31.debounceClick {
            userInfo?.also {
                TpRoomChatFragment.insertMention("@${it.nickName} ")
                dialog?.dismissAllowingStateLoss()
            }
        }
        binding.menu.debounceClick { view ->
            userInfo?.also { info ->
                val isManager = TpRoomManager.roomInfo().current()?.let { it.roomRole == 1 } ?: false
                if (isManager) {
                    // 1: room admin actions, 2: report the user
                    ManagePopup.Builder(view.context).onItemClick({ position ->
                        when(position) {
                            // A missing nickname becomes an empty string, so the confirmation
                            // texts still build.
                            1 -> { openActionMenu(info.nickName ?: "") }
                            2 -> { ReportActivity.start(AppContext.get().currentActivity(), 5, userId) }
                        }
                    }).show(view)
                }
                else {
                    // Viewers who are not managers get no popup and go straight to reporting.
                    ReportActivity.start(AppContext.get().currentActivity(), 5, userId)
                }
            }
        }
        binding.info.debounceClick {
            // A local copy of userId is compared with the signed-in user, so tapping your own card
            // does nothing.
            val userId = userId
            val selfId = Util.currentUser().id
            if (userId != selfId) {
                UserInfoActivity.start(AppContext.get().currentActivity(), userId, "")
                dialog?.dismissAllowingStateLoss()
            }
        }
        binding.copy.debounceClick {
            userInfo?.also {
                // The nullable cast lets setPrimaryClip be skipped if no clipboard service is
                // returned.
                val cm = Util.appContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipData = ClipData.newPlainText(ResourceUtil.getString(R.string.app_name), it.nickName)
                cm?.setPrimaryClip(clipData)
                Util.showToast("昵称已复制")
            }
        }
        binding.invite.debounceClick {
            // The activity is looked up from the clicked view instead of the app's current
            // activity.
            TpRoomManager.inviteUser(ViewUtils.findActivity(it), userInfo)
        }
    }

    /**
     * Does nothing while userInfo is null; showUserCard calls it from the fetch callback.
     */
    fun bindUserInfo() {
        userInfo?.also {
            // The avatar is requested at 98dp square.
            binding.avatar.loadImage(it.profilePicture, Util.dp2px(98), Util.dp2px(98), options = ViewUtils.avatarOptions())
            binding.text1.text = ConversationSpanFactory.appendGenderAge(SpannableBuilder().append(it.nickName).append(" "), binding.text1.context, it.gender, it.age)
            binding.text2.text = "${ResourceUtil.getString(R.string.app_name)}${it.roomNo}"

            val isOwner = TpRoomManager.roomInfo().current()?.let { it.roomRole == 1 } ?: false
            val isSelf = it.id == Util.currentUser().id
            // Example: a viewer whose roomRole is 1 opening someone else's card sees invite and
            // menu; on their own card both are hidden.
            binding.invite.visibility = if (isOwner && !isSelf) VISIBLE else GONE
            binding.menu.visibility = if (!isSelf) VISIBLE else GONE
        }
    }

    /**
     * The ids and dialog are stored before the fetch so click handlers have them. Only onSuccess
     * is overridden, so a failed fetch leaves the card unbound.
     */
    fun showUserCard(roomId: Int, userId: Int, dialog: TpRoomUserCardDialog) {
        this@TpRoomUserCardLayout.roomId = roomId
        this@TpRoomUserCardLayout.userId = userId
        this@TpRoomUserCardLayout.dialog = dialog
        AccountManager.getInstance(this@TpRoomUserCardLayout).getUserInfo(userId, object: ApiCallback<UserInfo>() {
            override fun onSuccess(t: UserInfo) {
                this@TpRoomUserCardLayout.userInfo = t
                bindUserInfo()
            }
        })
    }

    /**
     * Mute and kick are always listed. Exactly one of the remove-manager or add-manager items is
     * added, based on isManager. Block appears only when canBlock allows it.
     */
    private fun openActionMenu(nickName: String) {
        MenuDialog.Builder(context).also { b ->
            b.addItem("禁言") { _, _ -> showMuteDialog(nickName) }
            b.addItem("踢出房间") { _, _ -> showKickDialog(nickName) }
            if (TpRoomManager.isManager(userId)) {
                // Unlike the other actions, this runs at once with no confirmation dialog.
                b.addItem("取消管理员") { _, _ -> removeManager() }
            } else {
                b.addItem("设为管理员") { _, _ -> showAddManagerDialog(nickName) }
            }
            if (TpRoomManager.canBlock(userId)) {
                b.addItem("拉黑") { _, _ -> showBlockDialog(nickName) }
            }

            b.create().show()
        }
    }

    private fun showMuteDialog(nickName: String) {
        CommonDialog.Builder(context).setTitle("禁言").setMessage(
            "确定禁言 $nickName 吗？"
        ).also {
            // Cancel has an empty handler, and only confirm calls muteUser.
            it.setNegativeButton(ResourceUtil.getString(R.string.cancel)) { _, _ -> }.setPositiveButton(ResourceUtil.getString(R.string.confirm)) { _, _ -> TpRoomManager.muteUser(userId) }
        }.create().show()
    }

    private fun showKickDialog(nickName: String) {
        CommonDialog.Builder(context).setTitle("踢出房间").setMessage(
            "确定将 $nickName 踢出房间吗？"
        ).also {
            it.setNegativeButton(ResourceUtil.getString(R.string.cancel)) { _, _ -> }.setPositiveButton(ResourceUtil.getString(R.string.confirm)) { _, _ -> TpRoomManager.kickUser(userId) }
        }.create().show()
    }

    private fun removeManager() {
        // The manager change runs only when both roomId and userId have been set by showUserCard.
        roomId?.also { roomId ->
            userId?.also { userId ->
                TpRoomManager.removeManager(roomId, userId)
            }
        }
    }

    private fun showAddManagerDialog(nickName: String) {
        CommonDialog.Builder(context).setTitle("设为管理员").setMessage(
            "确定将 $nickName 设为房间管理员吗？"
        ).also {
            // On confirm, the same null guard as in removeManager is applied before addManager.
            it.setNegativeButton(ResourceUtil.getString(R.string.cancel)) { _, _ -> }.setPositiveButton(ResourceUtil.getString(R.string.confirm)) { _, _ -> roomId?.also { roomId -> userId?.also { userId -> TpRoomManager.addManager(roomId, userId) } } }
        }.create().show()
    }

    private fun showBlockDialog(nickName: String) {
        CommonDialog.Builder(context).setTitle("拉黑").setMessage(
            "确定拉黑 $nickName 吗？拉黑后TA将无法进入房间"
        ).also {
            // On confirm, blockUser is called with the stored userId.
            it.setNegativeButton(ResourceUtil.getString(R.string.cancel)) { _, _ -> }.setPositiveButton(ResourceUtil.getString(R.string.confirm)) { _, _ -> TpRoomManager.blockUser(userId) }
        }.create().show()
    }

}
