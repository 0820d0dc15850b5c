package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.api.coverVideo
import app.api.uploadCoverVideo
import app.base.LoadState
import app.recharge.RechargeManager
import app.utils.FileUploader
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.tools.Util

/** The member's cover video: the current one from the server, and submitting a new one. */
class VideoViewModel : ViewModel() {
    private val stateLive = MutableLiveData<VideoBean>()
    private val loadStateLive = MutableLiveData<LoadState>()
    private val initStateLive = MutableLiveData<LoadState>()
    private val videoBeanLive = MutableLiveData<VideoBean?>()

    /** The video just submitted, once the server took it. */
    val state: LiveData<VideoBean> = stateLive

    /** The state of a submission. */
    val loadState: LiveData<LoadState> = loadStateLive

    /** The state of the first load of the current video. */
    val initState: LiveData<LoadState> = initStateLive

    /** The member's current cover video, null when there is none. */
    val videoBean: LiveData<VideoBean?> = videoBeanLive

    /** Loads the current cover video, and the member's profile, whose real-person state decides whether one may be submitted. */
    fun init() {
        initStateLive.value = LoadState.LOADING
        RechargeManager.refresh()
        AccountManager.getInstance().coverVideo(Util.currentUser().id, object : ApiCallback<VideoBean?>() {
            override fun onSuccess(data: VideoBean?) {
                videoBeanLive.value = data
                initStateLive.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                initStateLive.value = LoadState.FAILURE
            }
        })
    }

    /** Uploads the local video at [path] and submits it as the cover video. */
    fun upload(path: String, width: Int, height: Int) {
        loadStateLive.value = LoadState.LOADING
        FileUploader.upload(path) { status, _, _, urls ->
            if (status != FileUploader.Status.SUCCESS) {
                Util.showToast("上传失败")
                loadStateLive.value = LoadState.FAILURE
                return@upload
            }
            AccountManager.getInstance().uploadCoverVideo(urls[0], width, height, object : ApiCallback<VideoBean>() {
                override fun onSuccess(data: VideoBean?) {
                    loadStateLive.value = LoadState.SUCCESS
                    data ?: return
                    videoBeanLive.value = data
                    stateLive.value = data
                }

                override fun onFailure(t: Throwable) {
                    super.onFailure(t)
                    loadStateLive.value = LoadState.FAILURE
                }
            })
        }
    }
}
