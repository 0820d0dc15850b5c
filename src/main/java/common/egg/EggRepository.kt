package common.egg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import app.api.eggHistory
import app.api.eggRankings
import app.base.LoadState
import zyx.unico.sdk.bean.EggHistoryBean
import zyx.unico.sdk.bean.EggRankBean

/** The egg game's history (by month) and ranking, loaded from the server. */
object EggRepository {
    private val history = MutableLiveData<List<EggHistoryBean>>()
    private val historyState = MutableLiveData<LoadState>()
    private val ranks = MutableLiveData<List<EggRankBean>?>()
    private val rankState = MutableLiveData<LoadState>()
    /** Counts history loads, so that the answer of an older filter is dropped. */
    private var historyLoad = 0

    fun pagingData(): LiveData<List<EggHistoryBean>> = history

    fun loadStates(): LiveData<LoadState> = historyState

    fun rankings(): LiveData<List<EggRankBean>?> = ranks

    fun rankLoadStates(): LiveData<LoadState> = rankState

    /** Loads the history of the month [monthType] months back (0: this month); [clear] empties the list first. */
    fun setFilter(clear: Boolean, monthType: Int) {
        val load = ++historyLoad
        if (clear) history.value = emptyList()
        historyState.value = LoadState.LOADING
        AccountManager.getInstance().eggHistory(monthType, 1, object : ApiCallback<List<EggHistoryBean>>() {
            override fun onSuccess(data: List<EggHistoryBean>) {
                if (load != historyLoad) return
                history.value = data
                historyState.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                if (load != historyLoad) return
                super.onFailure(t)
                historyState.value = LoadState.FAILURE
            }
        })
    }

    /** Reloads the ranking. */
    fun refresh() {
        rankState.value = LoadState.LOADING
        AccountManager.getInstance().eggRankings(object : ApiCallback<List<EggRankBean>>() {
            override fun onSuccess(data: List<EggRankBean>) {
                ranks.value = data
                rankState.value = LoadState.SUCCESS
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                rankState.value = LoadState.FAILURE
            }
        })
    }
}
