package app.member

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.AccountManager
import app.api.ApiCallback
import app.api.addToBlacklist
import app.api.coverVideo
import app.api.setInvisible
import app.dialog.CommonDialog
import com.google.gson.Gson
import zyx.unico.sdk.bean.BlackListBean
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.tools.Util

/**
 * A viewed member and how the logged-in member relates to them: following, blocking, hiding
 * from them. Each change is made on the server, then the member is loaded again. Blocking and
 * unblocking are also told (local broadcasts "actionBlackUser", "actionBlackCancelUser") to an
 * open blacklist.
 */
class RelationViewModel : ViewModel() {
    private val userInfoLive = MutableLiveData<UserInfo?>()
    private val coverVideoLive = MutableLiveData<VideoBean?>()
    private var memberId = 0

    val userInfo: LiveData<UserInfo?> = userInfoLive

    /** The viewed member's cover video, once [loadExtraProfile] found one. */
    val coverVideo: LiveData<VideoBean?> = coverVideoLive

    fun loadUserInfo(memberId: Int) {
        this.memberId = memberId
        AccountManager.getInstance().getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo?) {
                if (data?.id == this@RelationViewModel.memberId) userInfoLive.value = data
            }
        })
    }

    fun follow(activity: FragmentActivity?, memberId: Int) = changeFollow(activity, memberId, true)

    fun unfollow(activity: FragmentActivity?, memberId: Int) = changeFollow(activity, memberId, false)

    private fun changeFollow(activity: FragmentActivity?, memberId: Int, follow: Boolean) {
        AccountManager.getInstance(activity).follow(memberId, follow, reloading(if (follow) "关注成功" else "已取消关注"))
    }

    /** Loads what a profile shows beyond the member's data: their cover video. */
    fun loadExtraProfile() {
        AccountManager.getInstance().coverVideo(memberId, object : ApiCallback<VideoBean?>() {
            override fun onSuccess(data: VideoBean?) {
                coverVideoLive.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }

    fun setInvisible(memberId: Int) = AccountManager.getInstance().setInvisible(memberId, true, reloading("已对Ta隐身"))

    fun cancelInvisible(memberId: Int) = AccountManager.getInstance().setInvisible(memberId, false, reloading("已取消隐身"))

    /** Asks to confirm, then blocks [memberId] ([nickName] is the name the member is shown by). */
    fun addToBlacklist(activity: FragmentActivity?, nickName: String, memberId: String) {
        activity ?: return
        val id = memberId.toIntOrNull() ?: return
        CommonDialog.Builder(activity)
            .setMessage("确定要将${nickName}拉黑吗？拉黑后Ta将无法关注你、给你发消息")
            .setNegativeButton("取消", null)
            .setPositiveButton("拉黑") { _, _ ->
                AccountManager.getInstance(activity).addToBlacklist(id, object : ApiCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        val user = userInfoLive.value?.takeIf { it.id == id }
                        val bean = BlackListBean.ContentBean(id, user?.nickName ?: nickName, user?.profilePicture, user?.roomNo ?: 0)
                        broadcast(Intent("actionBlackUser").putExtra("memberId", id).putExtra("blackUserBean", Gson().toJson(bean)))
                        reloading("已拉黑").onSuccess(null)
                    }
                })
            }
            .create()
            .show()
    }

    fun removeFromBlacklist(memberId: String) {
        val id = memberId.toIntOrNull() ?: return
        AccountManager.getInstance().removeFromBlacklist(Util.currentUser().roomNo.toString(), memberId, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                broadcast(Intent("actionBlackCancelUser").putExtra("memberId", id))
                reloading("已取消拉黑").onSuccess(null)
            }
        })
    }

    private fun broadcast(intent: Intent) = LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(intent)

    /** A callback that shows [done] and loads the member again. */
    private fun reloading(done: String) = object : ApiCallback<Any?>() {
        override fun onSuccess(data: Any?) {
            Util.showToast(done)
            loadUserInfo(memberId)
        }
    }
}
