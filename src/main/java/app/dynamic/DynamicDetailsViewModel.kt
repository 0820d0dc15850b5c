package app.dynamic

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.api.deleteDynamic
import app.api.deleteDynamicComment
import app.api.dynamicDetail
import app.api.sendJallaLix
import app.base.LoadState
import app.comment.CommentSender
import app.jallalix.JallalixTracker
import com.hiquan.R
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.basic.api.ServerException
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicDetailBean
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.bean.DynamicPraise
import zyx.unico.sdk.tools.Util

/** The details page of the post [dynamicId]: the post on top, then its comments, kept in step with the server. */
class DynamicDetailsViewModel(private val dynamicId: Int) : ViewModel() {
    private var bean: DynamicItemBean? = null
    private var comments: List<DynamicComment> = emptyList()
    private val rows = MutableLiveData<List<Any>>()
    private val state = MutableLiveData<LoadState>()

    /** Whether the page is loading, for its refresh spinner. */
    val loading: LiveData<LoadState> get() = state

    /** The rows: the post, then its comments (empty before anything is known). */
    fun dataFlow(): LiveData<List<Any>> = rows

    /** Shows the post as the list it was tapped in had it, until the server's answer comes. */
    fun setBean(bean: DynamicItemBean) {
        this.bean = bean
        publish()
    }

    fun clear() {
        comments = emptyList()
        publish()
    }

    /** Loads the post and all its comments ([refresh]: show the spinner). */
    fun load(refresh: Boolean) {
        if (refresh) state.value = LoadState.LOADING
        AccountManager.getInstance().dynamicDetail(dynamicId, object : ApiCallback<DynamicDetailBean>() {
            override fun onSuccess(data: DynamicDetailBean) {
                bean = data.dynamic ?: bean
                comments = data.comments.orEmpty()
                publish()
                state.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                state.value = LoadState.FAILURE
            }
        })
    }

    fun refreshList() = load(false)

    /** Likes the post; the like comes back through CommentSender's broadcast (see [updatePraise]). */
    fun praise(dynamicId: Int, type: Int) = CommentSender.praise(dynamicId, type)

    /** A like given to the post: [add] counts it in. */
    fun updatePraise(dynamicId: Int, praise: DynamicPraise, add: Boolean) {
        val b = bean?.takeIf { it.dynamicId == dynamicId && add } ?: return
        if (b.praiseList.orEmpty().any { it.memberId == praise.memberId }) return
        bean = b.copy(dynamicPraiseNum = b.dynamicPraiseNum + 1, praiseList = b.praiseList.orEmpty() + praise,
            isPraise = if (praise.memberId == AccountManager.currentAccount()) 1 else b.isPraise)
        publish()
    }

    /** A comment sent on this post joins the end of the list. */
    fun addComment(dynamicId: Int, comment: DynamicComment) {
        val b = bean?.takeIf { it.dynamicId == dynamicId } ?: return
        if (comments.any { it.id == comment.id }) return
        comments = comments + comment
        bean = b.copy(dynamicCommentNum = b.dynamicCommentNum + 1, totalComment = b.totalComment + 1)
        publish()
    }

    fun deleteComment(comment: DynamicComment, dynamicId: Int) {
        AccountManager.getInstance().deleteDynamicComment(dynamicId, comment.id, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                comments = comments.filter { it.id != comment.id }
                bean = bean?.let { it.copy(dynamicCommentNum = it.dynamicCommentNum - 1, totalComment = it.totalComment - 1) }
                publish()
            }
        })
    }

    /** Deletes the post; [callback] gets the server's answer (a network failure as code -1). */
    fun deleteDynamic(activity: Activity, dynamicId: Int, callback: (BaseResponseBean<Any?>) -> Unit) {
        AccountManager.getInstance(activity).deleteDynamic(dynamicId, object : ApiCallback<Any?>() {
            override fun invoke(response: BaseResponseBean<Any?>) = callback(response)

            override fun onFailure(t: Throwable) {
                if (t !is ServerException) callback(BaseResponseBean(-1, Util.appContext().getString(R.string.network_error)))
            }
        })
    }

    /** Chats up the member [memberId] from this page with the server's default greeting; the server's answer is shown. */
    fun sendJallaLix(memberId: Int) {
        AccountManager.getInstance().sendJallaLix(memberId, 2, object : ApiCallback<Any?>() {
            override fun invoke(response: BaseResponseBean<Any?>) {
                // 20011: sent, with the default greeting the server chose
                if (response.code == 20011) {
                    JallalixTracker.trackSent(memberId)
                    refreshList()
                }
            }

            override fun onSuccess(data: Any?) {
                JallalixTracker.trackSent(memberId)
                Util.showToast("搭讪成功")
                refreshList()
            }
        })
    }

    private fun publish() {
        rows.value = listOfNotNull<Any>(bean) + comments
    }
}
