package app.gift

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AccountManager
import app.api.ApiCallback
import common.api.ResponseListener
import zyx.unico.sdk.bean.GiftListBean
import zyx.unico.sdk.tools.Util

/** The open gift panel's backpack: the gifts from the server, the picked one, giving and closing. */
object GiftBagRepo {
    private var gifts = MutableLiveData<List<GiftListBean>>()
    private var selectedGiftId = 0
    private var panel: DialogFragment? = null
    private var targetId = 0

    val giftList: LiveData<List<GiftListBean>> get() = gifts

    /** [panel] shows the backpack; its gifts go to member [targetId] and [dismiss] closes it. */
    fun open(panel: DialogFragment, targetId: Int) {
        this.panel = panel
        this.targetId = targetId
    }

    /** The picked gift stays picked when the list comes again (after a gift was given). */
    fun updateSelected(gift: GiftListBean?) {
        selectedGiftId = gift?.giftId ?: 0
    }

    fun load(refer: Int) {
        AccountManager.getInstance().getBackpackGifts(refer, object : PanelCall<List<GiftListBean>>() {
            override fun onSuccess(data: List<GiftListBean>) {
                data.forEach { it.isChecked = it.giftId == selectedGiftId }
                gifts.value = data
            }
        })
    }

    /** Gives [count] of [gift] from the backpack ([source] 1) to the panel's member. */
    fun sendGift(source: Int, gift: GiftListBean, count: Int, refer: Int) {
        AccountManager.getInstance().sendBackpackGift(targetId, gift.giftId, count, refer, source, object : PanelCall<Int>() {
            override fun onSuccess(data: Int) {
                Util.showToast("赠送成功")
                load(refer)
            }
        })
    }

    fun dismiss() {
        panel?.dismissAllowingStateLoss()
    }

    /** The backpack page is gone: the list, the pick and the panel are forgotten. */
    fun release() {
        gifts = MutableLiveData()
        selectedGiftId = 0
        panel = null
        targetId = 0
    }

    /** A call of the panel, dropped by [GiftMonitor.stop] when the panel closes. */
    private open class PanelCall<T> : ApiCallback<T>() {
        override fun attach(listener: ResponseListener<*>) = GiftMonitor.watch(listener)
    }
}
