/*
 * Holds the shared today and purchase-info values that screens observe, and fills them from
 * AccountManager through its callbacks. Today's data is only requested when the current user's
 * gender field equals 2.
 */
package pa.jallalix

import kotlin.math.max
import app.api.AccountManager
import app.api.ApiCallback
import app.lifecycle.LiveValue
import zyx.unico.sdk.bean.BuyChatUpInfo
import zyx.unico.sdk.bean.TodayChatUpBean
import zyx.unico.sdk.tools.Util

object JallaLixManager {
    val todayJallaLix = LiveValue<TodayChatUpBean>()
    val buyJallaLixInfo = LiveValue<BuyChatUpInfo>()

    fun loadTodayJallaLix() {
        if (Util.currentUser().gender == 2) {
            AccountManager.getInstance().getTodayJallaLix(TodayJallaLixCallback())
        }
    }

    /**
     * Lowers the free count locally, treating null as 0 and never going below 0. For example, 3
     * free minus 5 emits 0; with no current value nothing happens.
     */
    fun consumeFreeCount(count: Int) {
        val bean = todayJallaLix.current()
        if (bean != null) {
            todayJallaLix.emit(bean.copy(freeJallaLixCount = max(0, (bean.freeJallaLixCount ?: 0) - count)))
        }
    }

    internal class TodayJallaLixCallback : ApiCallback<TodayChatUpBean>() {
        override fun onSuccess(bean: TodayChatUpBean?) {
            todayJallaLix.emit(bean)
        }
    }

    fun loadBuyJallaLixInfo() {
        AccountManager.getInstance().getBuyJallaLixInfo(BuyJallaLixCallback())
    }

    internal class BuyJallaLixCallback : ApiCallback<BuyChatUpInfo>() {
        override fun onSuccess(t: BuyChatUpInfo) {
            buyJallaLixInfo.emit(t)
        }
    }
}
