/*
 * Fetches noble details, privileges, bags and bag contents through AccountManager and publishes
 * each result into its own LiveValue, which screens read through the getters. Each load emits only
 * in onSuccess, so a failed request leaves the previous value in place. Selecting or clearing
 * equipment calls the server first. On success it rewrites the bag-content list held locally
 * instead of reloading it.
 */
package app.noble

import app.api.AccountManager
import app.api.ApiCallback
import app.lifecycle.LiveValue
import app.lifecycle.BaseViewModel
import app.common.ListUtils.mapItems
import zyx.unico.sdk.bean.NobleBagBean
import zyx.unico.sdk.bean.NobleBagContentBean
import zyx.unico.sdk.bean.NobleBagDetailsBean
import zyx.unico.sdk.bean.NobleDetailsBean
import zyx.unico.sdk.bean.NoblePrivilegeBean

class NobleViewModel : BaseViewModel() {
    private val detailsLiveData = LiveValue<NobleDetailsBean>()
    private val privilegeLiveData = LiveValue<NoblePrivilegeBean>()
    private val bagLiveData = LiveValue<List<NobleBagBean>>()
    private val bagContentLiveData = LiveValue<List<NobleBagContentBean>>()

    /**
     * After the server accepts, items whose equipmentId equals the chosen one get equipmentIsUse 1
     * and all others get 0. For example, ids [3,5,7] with 5 chosen become flags [0,1,0].
     */
    fun selectEquipment(data: NobleBagContentBean) {
        // A null equipmentId is sent as 0, but the local match below still compares against null.
        AccountManager.getInstance().useEquipment(data.equipmentId ?: 0, object : ApiCallback<Any>() {
            override fun onSuccess(it: Any?) {
                bagContentLiveData.emit(
                    bagContentLiveData.current()?.mapItems {
                        if (it.equipmentId == data.equipmentId) {
                            it.copy(equipmentIsUse = 1)
                        } else {
                            it.copy(equipmentIsUse = 0)
                        }
                    }
                )
            }
        })
    }


    /**
     * Clears the flag on every item, not only the passed one; data supplies just the id sent to
     * the server.
     */
    fun clearEquipmentSelection(data: NobleBagContentBean) {
        AccountManager.getInstance().cancelEquipment(data.equipmentId ?: 0, object : ApiCallback<Any>() {
            override fun onSuccess(it: Any?) {
                bagContentLiveData.emit(
                    bagContentLiveData.current()?.mapItems {
                            it.copy(equipmentIsUse = 0)
                    }
                )
            }
        })


    }

    fun getBagLiveData(): LiveValue<List<NobleBagBean>> {
        return bagLiveData
    }

    fun getPrivilegeLiveData(): LiveValue<NoblePrivilegeBean> {
        return privilegeLiveData
    }

    fun loadPrivilege(nobleNumber: Int) {
        AccountManager.getInstance().getNoblePrivilege(nobleNumber, object : ApiCallback<NoblePrivilegeBean>() {
            override fun onSuccess(t: NoblePrivilegeBean?) {
                privilegeLiveData.emit(t)
            }
        })
    }

    fun loadBags() {
        AccountManager.getInstance().getNobleBags(object : ApiCallback<List<NobleBagBean>>() {
            override fun onSuccess(t: List<NobleBagBean>) {
                bagLiveData.emit(t)
            }
        })
    }

    fun getBagContentLiveData(): LiveValue<List<NobleBagContentBean>> {
        return bagContentLiveData
    }

    fun getDetailsLiveData(): LiveValue<NobleDetailsBean> {
        return detailsLiveData
    }

    fun loadDetails() {
        AccountManager.getInstance().getNobleDetails(object : ApiCallback<NobleDetailsBean>() {
            override fun onSuccess(t: NobleDetailsBean?) {
                detailsLiveData.emit(t)
            }
        })
    }

    fun loadBagContents(nobleNumber: Int) {
        AccountManager.getInstance().getNobleBagDetails(1, 20, nobleNumber, 0, object : ApiCallback<NobleBagDetailsBean>() {
            override fun onSuccess(t: NobleBagDetailsBean) {
                // A null content field is emitted as an empty list, so observers receive a list
                // after a successful load.
                bagContentLiveData.emit(t.content ?: emptyList<NobleBagContentBean>())
            }
        })
    }
}
