package app.blacklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AccountManager
import app.api.ApiCallback
import app.base.LoadState
import app.list.ItemTypes
import app.list.ListItem
import app.list.PagingData
import app.viewtype.BlacklistViewTypes
import zyx.unico.sdk.bean.BlackListBean

/** The logged-in member's blacklist, loaded page by page from the server. */
class BlacklistViewModel : ViewModel() {
    private val _loading = MutableLiveData(LoadState.SUCCESS)
    private val _pagingData = MutableLiveData<PagingData>()
    private val members = ArrayList<BlackListBean.ContentBean>()
    private var nextPage = 1
    private var hasMore = false

    val loading: LiveData<LoadState> = _loading
    val pagingData: LiveData<PagingData> = _pagingData

    /** Loads the first page again with [refresh], else the next one; one load at a time. */
    fun loadData(refresh: Boolean) {
        if (_loading.value == LoadState.LOADING) return
        val page = if (refresh) 1 else nextPage
        _loading.value = LoadState.LOADING
        AccountManager.getInstance().getBlacklist(page, PAGE_SIZE, object : ApiCallback<BlackListBean>() {
            override fun onSuccess(data: BlackListBean?) {
                if (refresh) members.clear()
                data?.content?.forEach { bean -> if (members.none { it.memberId == bean.memberId }) members.add(bean) }
                hasMore = data?.last == false
                nextPage = page + 1
                _loading.value = LoadState.SUCCESS
                publish()
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                _loading.value = LoadState.FAILURE
            }
        })
    }

    /** Asks the server to unblock [memberId] for the member with public number [selfRoomNo]. */
    fun unblock(selfRoomNo: String, memberId: String) {
        AccountManager.getInstance().removeFromBlacklist(selfRoomNo, memberId, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) = onMemberUnblocked(memberId)
        })
    }

    /** Drops a member that was unblocked. */
    fun onMemberUnblocked(memberId: String) {
        if (members.removeAll { it.memberId.toString() == memberId }) publish()
    }

    /** Puts a member that was just blocked at the top. */
    fun onMemberBlocked(memberId: String, bean: BlackListBean.ContentBean) {
        if (members.any { it.memberId.toString() == memberId }) return
        members.add(0, bean.copy(memberId = memberId.toIntOrNull() ?: bean.memberId))
        publish()
    }

    private fun publish() {
        val items = if (members.isEmpty()) listOf(ListItem(ItemTypes.EMPTY.viewType()))
        else members.map { ListItem(BlacklistViewTypes.ITEM.viewType(), it) }
        _pagingData.value = PagingData(items, if (hasMore) ({ loadData(false) }) else null)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
