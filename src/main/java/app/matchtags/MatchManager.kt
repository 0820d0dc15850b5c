package app.matchtags

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import app.api.matchPrice
import app.api.matchTags
import app.api.pauseMatch
import app.api.startMatch
import zyx.unico.sdk.bean.T1v1MalePriceInfo
import zyx.unico.sdk.bean.T1v1TagCloudUserInfo
import zyx.unico.sdk.tools.Util

/** Quick matching for a male member: the tag cloud, the price, the chosen tags, and matching on the server. */
object MatchManager {
    private val tags = MutableLiveData<List<T1v1TagCloudUserInfo>>()
    private val price = MutableLiveData<T1v1MalePriceInfo>()
    /** The tags the member chose, by text, in the order chosen. */
    private val chosen = LinkedHashSet<String>()
    private var active = false
    private var callType = 0

    fun tagListData(): LiveData<List<T1v1TagCloudUserInfo>> = tags

    fun priceData(): LiveData<T1v1MalePriceInfo> = price

    fun chosenTags(): List<String> = chosen.toList()

    /** Loads the tag cloud and the price. */
    fun load() {
        AccountManager.getInstance().matchTags(object : ApiCallback<List<T1v1TagCloudUserInfo>>() {
            override fun onSuccess(data: List<T1v1TagCloudUserInfo>) {
                tags.value = data
            }
        })
        AccountManager.getInstance().matchPrice(object : ApiCallback<T1v1MalePriceInfo>() {
            override fun onSuccess(data: T1v1MalePriceInfo) {
                price.value = data
            }
        })
    }

    /** A new waiting round: the last round's call type is forgotten (the chosen tags stay while the screen lives). */
    fun reset() {
        active = false
        callType = 0
    }

    /** Starts matching for [callType] (1 voice, 2 video) with the chosen tags, for as long as [fragment] lives. */
    fun start(fragment: Fragment, callType: Int) {
        active = true
        this.callType = callType
        AccountManager.getInstance(fragment).startMatch(callType, chosen.joinToString(","), object : ApiCallback<Any?>() {})
    }

    fun pause() {
        if (!active) return
        active = false
        AccountManager.getInstance().pauseMatch(object : ApiCallback<Any?>() {})
    }

    /** Chooses a tag, or drops it when it was chosen; matching under way goes on with the new choice. */
    fun chooseTag(tag: T1v1TagCloudUserInfo) {
        val text = tag.desc ?: return
        if (!chosen.remove(text)) chosen.add(text)
        Util.showToast(if (chosen.isEmpty()) "不限标签" else "已选：" + chosen.joinToString("、"))
        if (active) AccountManager.getInstance().startMatch(callType, chosen.joinToString(","), object : ApiCallback<Any?>() {})
    }

    /** [active] false: the waiting screen is gone, matching stops and the chosen tags are dropped. */
    fun setActive(active: Boolean) {
        if (!active) {
            pause()
            chosen.clear()
        }
        this.active = active
    }
}
