package app.pricing

import androidx.fragment.app.E6
import app.api.AccountManager
import app.api.ApiCallback
import app.state.LoadState
import app.widget.LoadingDialog
import pa.n0.K2
import pa.n0.b
import zyx.unico.sdk.bean.GirlPriceInfo
import zyx.unico.sdk.tools.Util
import kotlin.math.max
import kotlin.math.min

/**
 * Holds load status and pricing info for three screens: basic, video and chat. The basic screen
 * adjusts a video price.
 */
class PriceViewModel : b() {

    val basicStatus = K2<LoadState>()
    val basicInfo = K2<GirlPriceInfo>()

    val chatStatus = K2<LoadState>()
    val chatInfo = K2<GirlPriceInfo>()

    val videoStatus = K2<LoadState>()
    val videoInfo = K2<GirlPriceInfo>()


    /**
     * 调整基础定价中的视频价格
     */
    fun changeBasicVideoPrice(context: E6?, isRaisePrice: Boolean) {
        // Without a context there is nothing to host the loading dialog, so nothing is sent.
        if (context == null) {
            return
        }
        val priceList = basicInfo.t9()?.videoPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = basicInfo.t9()?.nowVideoPe ?: 0
        val index = priceList.indexOf(oldPrice)

        // Steps one place along the server's list and clamps at both ends. A current price missing
        // from the list, or absent and read as 0, resets to the first entry whatever the
        // direction. With [10, 20, 30]: 20 raised gives 30, 30 raised stays 30, 15 lowered gives
        // 10.
        val newPrice = when(index) {
            -1 -> priceList[0]
            else -> {
                if (isRaisePrice) {
                    priceList[min(index + 1, priceList.size - 1)]
                } else {
                    priceList[max(index - 1, 0)]
                }
            }
        }

        val dialog = LoadingDialog.LoadingDialogBuilder(context).build()
        dialog.show()
        // Sent even when clamping leaves the price unchanged.
        AccountManager.forActivity(context).updateBasicVideoPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                // Only nowVideoPe changes in the new copy. On failure the held info is left
                // untouched, so the old price stays.
                basicInfo.f8(basicInfo.t9()?.copy(
                    nowVideoPe = newPrice
                ))
            }
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                // The loading dialog closes on both outcomes.
                dialog.dismiss()
            }
        })
    }

    /**
     * 调整视频价格
     */
    fun changeVideoPrice(context: E6?, isRaisePrice: Boolean) {
        if (context == null) {
            return
        }
        val priceList = videoInfo.t9()?.videoPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = videoInfo.t9()?.nowVideoPe ?: 0
        val index = priceList.indexOf(oldPrice)

        // Same clamped stepping as the basic price, over videoInfo's list.
        val newPrice = when(index) {
            -1 -> priceList[0]
            else -> {
                if (isRaisePrice) {
                    priceList[min(index + 1, priceList.size - 1)]
                } else {
                    priceList[max(index - 1, 0)]
                }
            }
        }

        val dialog = LoadingDialog.LoadingDialogBuilder(context).build()
        dialog.show()
        AccountManager.forActivity(context).updateVideoPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                videoInfo.f8(videoInfo.t9()?.copy(
                    nowVideoPe = newPrice
                ))
            }
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                dialog.dismiss()
            }
        })
    }

    /**
     * 调整聊天价格
     */
    fun changeChatPrice(context: E6?, isRaisePrice: Boolean) {
        if (context == null) {
            return
        }
        val priceList = chatInfo.t9()?.chatPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = chatInfo.t9()?.nowChatPe ?: 0
        val index = priceList.indexOf(oldPrice)

        // Same clamped stepping, over chatPeList and nowChatPe.
        val newPrice = when(index) {
            -1 -> priceList[0]
            else -> {
                if (isRaisePrice) {
                    priceList[min(index + 1, priceList.size - 1)]
                } else {
                    priceList[max(index - 1, 0)]
                }
            }
        }

        val dialog = LoadingDialog.LoadingDialogBuilder(context).build()
        dialog.show()
        AccountManager.forActivity(context).updateChatPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                chatInfo.f8(chatInfo.t9()?.copy(
                    nowChatPe = newPrice
                ))
            }
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                dialog.dismiss()
            }
        })
    }



    // region -------------------- 数据加载 -------------------------
    /**
     * 获取基础定价数据
     */
    fun loadBasicInfo() {
        // Throws IllegalArgumentException when logged out, before any status is set.
        require(Util.isLoggedIn())
        basicStatus.f8(LoadState.LOADING)
        AccountManager.instance().getBasicPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                // The info is stored before the status turns SUCCESS.
                basicInfo.f8(t)
                basicStatus.f8(LoadState.SUCCESS)
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                // Only the status changes on failure; the earlier info is kept.
                basicStatus.f8(LoadState.FAILURE)
            }
        })
    }

    /**
     * 获取视频定价数据
     */
    fun loadVideoInfo() {
        require(Util.isLoggedIn())
        videoStatus.f8(LoadState.LOADING)
        AccountManager.instance().getVideoPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                videoInfo.f8(t)
                videoStatus.f8(LoadState.SUCCESS)
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                videoStatus.f8(LoadState.FAILURE)
            }
        })
    }

    /**
     * 获取聊天定价数据
     */
    fun loadChatInfo() {
        require(Util.isLoggedIn())
        chatStatus.f8(LoadState.LOADING)
        AccountManager.instance().getChatPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                chatInfo.f8(t)
                chatStatus.f8(LoadState.SUCCESS)
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                chatStatus.f8(LoadState.FAILURE)
            }
        })
    }
    // endregion ---------------------------------------------------

}
