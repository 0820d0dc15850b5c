package app.room

import androidx.fragment.app.FragmentActivity
import app.api.AccountManager
import app.api.ApiCallback
import app.lifecycle.LiveValue
import zyx.unico.sdk.bean.TpRoomInfo
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util

/** The voice room the member is in: its state from the server, and the host's actions on its members. */
object TpRoomManager {
    private val info = LiveValue<TpRoomInfo?>()

    /** The room the member is in; null outside any room. Changes after each action on a member. */
    fun roomInfo(): LiveValue<TpRoomInfo?> = info

    /** Enters room [roomId] (or the one numbered [roomNo]); [done] gets the room, or null when refused. */
    fun enter(owner: Any?, roomNo: Int?, roomId: Int?, done: (TpRoomInfo?) -> Unit) {
        AccountManager.getInstance(owner).enterRoom(roomNo, roomId, object : ApiCallback<TpRoomInfo>() {
            override fun onSuccess(data: TpRoomInfo) {
                info.emit(data)
                done(data)
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                done(null)
            }
        })
    }

    fun leave() {
        val room = info.current() ?: return
        info.emit(null)
        AccountManager.getInstance().leaveRoom(room.roomId, ApiCallback())
    }

    fun isManager(userId: Int?): Boolean = info.current()?.managerIds?.contains(userId) == true

    /** Whether [userId] may still be blocked from the room: not yet blocked. */
    fun canBlock(userId: Int?): Boolean = userId != null && info.current()?.blockedIds?.contains(userId) == false

    fun muteUser(userId: Int?) = manage(null, info.current()?.roomId, userId, "mute", "已禁言")

    fun kickUser(userId: Int?) = manage(null, info.current()?.roomId, userId, "kick", "已踢出房间")

    fun blockUser(userId: Int?) = manage(null, info.current()?.roomId, userId, "block", "已拉黑")

    fun addManager(roomId: Int, userId: Int) = manage(null, roomId, userId, "addManager", "已设为管理员")

    fun removeManager(roomId: Int, userId: Int) = manage(null, roomId, userId, "removeManager", "已取消管理员")

    /** Invites the member onto a mic seat of the room. */
    fun inviteUser(activity: FragmentActivity?, userInfo: UserInfo?) =
        manage(activity, info.current()?.roomId, userInfo?.id, "inviteMic", "已发送上麦邀请")

    private fun manage(owner: Any?, roomId: Int?, userId: Int?, action: String, done: String) {
        roomId ?: return
        userId ?: return
        AccountManager.getInstance(owner).manageRoomMember(roomId, userId, action, object : ApiCallback<TpRoomInfo>() {
            override fun onSuccess(data: TpRoomInfo) {
                if (info.current()?.roomId == data.roomId) info.emit(data)
                Util.showToast(done)
            }
        })
    }
}
