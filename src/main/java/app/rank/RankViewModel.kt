/*
 * Keeps one view model per rank id and loads that rank's list and the current user's own entry
 * into observable values. A default entry for the user is used when none arrives.
 */
package app.rank

import app.api.ApiCallback
import app.api.AccountManager
import app.ids.ResourceUtil
import app.lifecycle.LiveValue
import com.hiquan.R
import zyx.unico.sdk.bean.hd.GqRankItemInfo
import zyx.unico.sdk.bean.hd.GqRankListInfo
import zyx.unico.sdk.tools.Util

class RankViewModel(val rankId: Int) {

    companion object {
        private val instances by lazy { LinkedHashMap<Int, RankViewModel>() }
        fun getInstanceMap(): MutableMap<Int, RankViewModel> = instances

        /**
         * Synchronized so that two callers asking for the same id at once get the same instance.
         */
        @Synchronized
        fun getOrCreate(rankId: Int): RankViewModel {
            val map = getInstanceMap()
            return map[rankId]
                ?: RankViewModel(rankId).also {
                    map[rankId] = it
                }
        }
    }

    /**
     * Lazy, so the entry is built once from the user current at first use and is then reused.
     */
    private val meItemDefault = lazy {
        GqRankItemInfo(Util.currentUser().profilePicture,
            Util.currentUser().nickName,
            0,
            "奖励0${ResourceUtil.getString(R.string.coin_ml)}",
            Util.currentUser().id,
            "距离上一名差0花灯",
            "",
            "")
    }

    fun getDefaultMeItem() = meItemDefault.value

    val rankList = LiveValue<List<GqRankItemInfo>>()
    val meItem = LiveValue<GqRankItemInfo>()

    fun loadRank() {
        AccountManager.getInstance().requestRank(rankId, object : ApiCallback<GqRankListInfo>() {
            // On failure only the user's entry is emitted, and rankList keeps whatever it held.
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                meItem.emit(getDefaultMeItem())
            }

            override fun onSuccess(t: GqRankListInfo) {
                rankList.emit(t.dbList)
                meItem.emit(t.meDbInfo ?: getDefaultMeItem())
            }
        })
    }

}
