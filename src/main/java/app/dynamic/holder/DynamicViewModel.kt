package app.dynamic.holder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.api.dynamicList
import app.api.dynamicUnreadCount
import app.base.LoadState
import zyx.unico.sdk.bean.DynamicComment
import zyx.unico.sdk.bean.DynamicItemBean
import zyx.unico.sdk.bean.DynamicPraise

/** One feed tab's posts (type 1 hot, 2 follow), loaded a page at a time, and the count of new comments and likes on one's own posts. */
class DynamicViewModel(private val type: Int) : ViewModel() {
    private val items = MutableLiveData<List<DynamicItemBean>>(emptyList())
    private val state = MutableLiveData<LoadState>()
    private val unread = MutableLiveData(0)
    private var page = 0
    private var lastPage = false

    fun items(): LiveData<List<DynamicItemBean>> = items
    fun loading(): LiveData<LoadState> = state
    fun unreadCount(): LiveData<Int> = unread

    /** Loads the first page again, and the unread count. */
    fun refresh() {
        page = 0
        lastPage = false
        load()
        AccountManager.getInstance().dynamicUnreadCount(false, object : ApiCallback<Int>() {
            override fun onSuccess(data: Int) {
                unread.value = data
            }

            override fun onFailure(t: Throwable) {}
        })
    }

    /** The next page, unless one is loading or the last came. */
    fun loadMore() {
        if (!lastPage && state.value != LoadState.LOADING) load()
    }

    private fun load() {
        state.value = LoadState.LOADING
        val next = page + 1
        AccountManager.getInstance().dynamicList(type, next, object : ApiCallback<List<DynamicItemBean>>() {
            override fun onSuccess(data: List<DynamicItemBean>) {
                page = next
                lastPage = data.isEmpty()
                items.value = if (next == 1) data else items.value.orEmpty() + data
                state.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                state.value = LoadState.FAILURE
            }
        })
    }

    /** The new comments and likes were looked at. */
    fun clearUnread() {
        unread.value = 0
        AccountManager.getInstance().dynamicUnreadCount(true, object : ApiCallback<Int>() {})
    }

    /** A comment was sent: the post counts it and previews it while it shows fewer than two. */
    fun addComment(dynamicId: Int, comment: DynamicComment) = update(dynamicId) {
        val preview = it.commentList.orEmpty()
        it.copy(dynamicCommentNum = it.dynamicCommentNum + 1, totalComment = it.totalComment + 1,
            commentList = if (preview.size < 2) preview + comment else preview)
    }

    /** A like was given: by the logged-in member, the post shows as liked. */
    fun addPraise(dynamicId: Int, praise: DynamicPraise) = update(dynamicId) {
        it.copy(dynamicPraiseNum = it.dynamicPraiseNum + 1, praiseList = it.praiseList.orEmpty() + praise,
            isPraise = if (praise.memberId == AccountManager.currentAccount()) 1 else it.isPraise)
    }

    fun remove(dynamicId: Int) {
        items.value = items.value.orEmpty().filter { it.dynamicId != dynamicId }
    }

    private fun update(dynamicId: Int, change: (DynamicItemBean) -> DynamicItemBean) {
        items.value = items.value.orEmpty().map { if (it.dynamicId == dynamicId) change(it) else it }
    }
}
