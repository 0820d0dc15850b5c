/*
 * Holds three independent price sections (basic, chat and video), each as a LoadState status plus
 * a GirlPriceInfo value in LiveData for the UI to observe. The load methods fetch a section from
 * AccountManager. On success they publish the data and then set the status to SUCCESS; on failure
 * they set FAILURE. The change methods move the section's current price one place up or down its
 * allowed list and send it to the server behind a loading dialog. Only when the server accepts it
 * do they copy the new price into the cached value. A change method does nothing until its section
 * has loaded, because it needs the price list.
 */
package app.pricing

import androidx.fragment.app.FragmentActivity
import app.api.AccountManager
import app.api.ApiCallback
import app.base.LoadState
import app.loading.LoadingDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import zyx.unico.sdk.bean.GirlPriceInfo
import zyx.unico.sdk.tools.Util
import kotlin.math.max
import kotlin.math.min

class PriceViewModel : ViewModel() {

    val basicStatus = MutableLiveData<LoadState>()
    val basicInfo = MutableLiveData<GirlPriceInfo>()

    val chatStatus = MutableLiveData<LoadState>()
    val chatInfo = MutableLiveData<GirlPriceInfo>()

    val videoStatus = MutableLiveData<LoadState>()
    val videoInfo = MutableLiveData<GirlPriceInfo>()


    /**
     * 调整基础定价中的视频价格
     */
    fun changeBasicVideoPrice(context: FragmentActivity?, isRaisePrice: Boolean) {
        if (context == null) {
            return
        }
        // Basic pricing carries video prices, so this reads videoPeList and nowVideoPe of
        // basicInfo. An absent or empty list means nothing is loaded, and the call returns without
        // doing anything.
        val priceList = basicInfo.value?.videoPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = basicInfo.value?.nowVideoPe ?: 0
        val index = priceList.indexOf(oldPrice)

        // Moves one place in the list and clamps at both ends. With list [10, 20, 30] and current
        // 20, raising picks index min(2, 2), which is 30. At 30, raising stays on 30, and at 10,
        // lowering stays on 10; the unchanged value is still sent. A current price that is missing
        // from the list, or null and so read as 0, gives index -1 and falls back to the first
        // entry.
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
        // The LiveData changes only after the server accepts the price, so the UI never shows an
        // unsaved value. The dialog is dismissed on both outcomes.
        AccountManager.getInstance(context).updateBasicVideoPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                // copy keeps every other field of the loaded info; if basicInfo is null by now, it
                // stays null.
                basicInfo.value = basicInfo.value?.copy(
                    nowVideoPe = newPrice
                )
            }
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                dialog.dismiss()
            }
        })
    }

    /**
     * 调整视频价格
     */
    fun changeVideoPrice(context: FragmentActivity?, isRaisePrice: Boolean) {
        if (context == null) {
            return
        }
        val priceList = videoInfo.value?.videoPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = videoInfo.value?.nowVideoPe ?: 0
        val index = priceList.indexOf(oldPrice)

        // Same clamped step as the basic version, applied to the video section's own list and
        // current price.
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
        AccountManager.getInstance(context).updateVideoPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                videoInfo.value = videoInfo.value?.copy(
                    nowVideoPe = newPrice
                )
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
    fun changeChatPrice(context: FragmentActivity?, isRaisePrice: Boolean) {
        if (context == null) {
            return
        }
        // Chat reads chatPeList and nowChatPe instead of the video fields; the step rule is
        // unchanged.
        val priceList = chatInfo.value?.chatPeList ?: emptyList()
        if (priceList.isEmpty()) return

        val oldPrice = chatInfo.value?.nowChatPe ?: 0
        val index = priceList.indexOf(oldPrice)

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
        AccountManager.getInstance(context).updateChatPrice(newPrice, object: ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                dialog.dismiss()
                chatInfo.value = chatInfo.value?.copy(
                    nowChatPe = newPrice
                )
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
        // Throws IllegalArgumentException when not logged in, before the status is touched.
        require(Util.isLoggedIn())
        basicStatus.value = LoadState.LOADING
        // Assigning LiveData.value is only allowed on the main thread, so these callbacks must be
        // delivered there.
        AccountManager.getInstance().getBasicPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                // The data is set before SUCCESS, so an observer reacting to the status already
                // sees the new info.
                basicInfo.value = t
                basicStatus.value = LoadState.SUCCESS
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                // basicInfo keeps whatever it held before, so the change methods still act on the
                // earlier list.
                basicStatus.value = LoadState.FAILURE
            }
        })
    }

    /**
     * 获取视频定价数据
     */
    fun loadVideoInfo() {
        // Same flow as loadBasicInfo, for the video section.
        require(Util.isLoggedIn())
        videoStatus.value = LoadState.LOADING
        AccountManager.getInstance().getVideoPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                videoInfo.value = t
                videoStatus.value = LoadState.SUCCESS
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                videoStatus.value = LoadState.FAILURE
            }
        })
    }

    /**
     * 获取聊天定价数据
     */
    fun loadChatInfo() {
        // Same flow as loadBasicInfo, for the chat section.
        require(Util.isLoggedIn())
        chatStatus.value = LoadState.LOADING
        AccountManager.getInstance().getChatPriceInfo(object: ApiCallback<GirlPriceInfo>() {
            override fun onSuccess(t: GirlPriceInfo) {
                chatInfo.value = t
                chatStatus.value = LoadState.SUCCESS
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                chatStatus.value = LoadState.FAILURE
            }
        })
    }
    // endregion ---------------------------------------------------

}
