package app.call

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import zyx.unico.sdk.bean.T1v1StatusInfo

/** The member's 1v1 call, as the call screens set it. */
object CallState {
    private var status = T1v1StatusInfo.NONE

    fun setStatus(status: T1v1StatusInfo) {
        this.status = status
        statusLive.postValue(status)
    }

    fun isInCall(): Boolean = status.status != T1v1StatusInfo.NONE.status

    private val statusLive = MutableLiveData(status)

    /** The call's state as it changes (see [setStatus]). */
    fun statusInfo(): LiveData<T1v1StatusInfo> = statusLive

    /** Other sound plays muted while a call is going on. */
    fun isMuted(): Boolean = isInCall()
}
