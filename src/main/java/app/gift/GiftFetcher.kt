/*
 * Requests the current gift through AccountManager and, when the response carries one, shows
 * GiftCountdownDialog over the current activity on the main thread.
 */
package app.gift

import app.core.AppContext
import app.api.AccountManager
import app.api.ApiCallback
import zyx.unico.sdk.bean.HyGiftBean
import zyx.unico.sdk.tools.Util

/**
 * 礼品信息获取工具类，封装礼品拉取和弹窗触发逻辑。
 * 通过API获取礼品信息，不为空时弹出礼品预告弹窗。
 */
object GiftFetcher {

    /**
     * 拉取礼品信息，不为空时展示预告弹窗。
     */
    fun fetchGift() {
        AccountManager.getInstance().requestHyGift(GiftFetchCallback())
    }

    /**
     * 礼品获取API回调。
     */
    private class GiftFetchCallback : ApiCallback<HyGiftBean?>() {
        override fun onSuccess(data: HyGiftBean?) {
            // A null result ends here with no dialog.
            data ?: return
            Util.runOnMain(GiftDialogShower(data))
        }
    }

    /**
     * 主线程弹窗展示器，负责创建并显示礼品预告弹窗。
     */
    private class GiftDialogShower(
        private val giftData: HyGiftBean,
    ) : () -> Unit {
        override fun invoke() {
            val topActivity = AppContext.get().currentActivity()
            // With no current activity the gift is dropped and nothing retries it.
            topActivity ?: return
            GiftCountdownDialog(topActivity, giftData).show()
        }
    }
}
