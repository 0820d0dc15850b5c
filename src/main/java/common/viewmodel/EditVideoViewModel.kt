/*
 * Holds the load state and video list for one member's profile video editor. loadVideos records
 * the member id that uploadVideo reuses to reload the list after a successful add, so loadVideos
 * must run first. An upload goes through FileUploader, then registers the returned URL with the
 * server. deleteVideo changes the local list only after the server confirms.
 */
package common.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.api.deleteVideo
import app.api.uploadVideo
import app.api.videoList
import app.base.LoadState
import app.utils.FileUploader
import zyx.unico.sdk.bean.VideoBean
import zyx.unico.sdk.tools.Util

/** A member's profile videos: loading them, adding one (file upload, then the server) and deleting one. */
class EditVideoViewModel : ViewModel() {
    private val loadState = MutableLiveData<LoadState>()
    private val videoList = MutableLiveData<List<VideoBean>>()
    /**
     * Set by loadVideos, and 0 until then.
     */
    private var memberId = 0

    fun loadState(): LiveData<LoadState> = loadState

    fun videoList(): LiveData<List<VideoBean>> = videoList

    fun loadVideos(memberId: Int) {
        this.memberId = memberId
        loadState.value = LoadState.LOADING
        AccountManager.getInstance().videoList(memberId, object : ApiCallback<List<VideoBean>>() {
            override fun onSuccess(data: List<VideoBean>?) {
                // A null body is shown as an empty list.
                videoList.value = data ?: emptyList()
                loadState.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                loadState.value = LoadState.FAILURE
            }
        })
    }

    /** Uploads the local video at [path] and adds it to the member's videos as [type] (0 public, 1 private). */
    fun uploadVideo(path: String, width: Int, height: Int, type: Int) {
        loadState.value = LoadState.LOADING
        FileUploader.upload(path) { status, _, _, urls ->
            if (status != FileUploader.Status.SUCCESS) {
                Util.showToast("上传失败")
                loadState.value = LoadState.FAILURE
                // Returning here means the server is never asked to add a file that failed to
                // upload.
                return@upload
            }
            AccountManager.getInstance().uploadVideo(urls[0], width, height, type, object : ApiCallback<VideoBean>() {
                override fun onSuccess(data: VideoBean?) {
                    Util.showToast("上传成功，等待审核")
                    // Reloads the list instead of adding the returned bean. The reload also sets
                    // the state back to success.
                    loadVideos(memberId)
                }

                override fun onFailure(t: Throwable) {
                    super.onFailure(t)
                    loadState.value = LoadState.FAILURE
                }
            })
        }
    }

    fun deleteVideo(activity: Activity, video: VideoBean) {
        AccountManager.getInstance(activity).deleteVideo(video.id, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                // Filters the current list by id instead of reloading it. With no list loaded yet,
                // the result is empty.
                videoList.value = videoList.value.orEmpty().filter { it.id != video.id }
            }
        })
    }
}
