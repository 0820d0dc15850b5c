package app.userinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.api.videoList
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.bean.VideoBean

/** A profile's basic data for its tabs: the member and their profile videos. */
class UserInfoViewModel : ViewModel() {
    private val userInfoLive = MutableLiveData<UserInfo>()
    private val videosLive = MutableLiveData<List<VideoBean>>()

    val userInfo: LiveData<UserInfo> = userInfoLive
    val videos: LiveData<List<VideoBean>> = videosLive

    fun load(memberId: Int) {
        AccountManager.getInstance().getUserInfo(memberId, object : ApiCallback<UserInfo>() {
            override fun onSuccess(data: UserInfo?) {
                data?.let { userInfoLive.value = it }
            }
        })
        AccountManager.getInstance().videoList(memberId, object : ApiCallback<List<VideoBean>>() {
            override fun onSuccess(data: List<VideoBean>?) {
                videosLive.value = data.orEmpty()
            }

            override fun onFailure(t: Throwable) {}
        })
    }
}
