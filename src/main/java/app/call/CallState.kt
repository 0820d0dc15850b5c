package app.call

import zyx.unico.sdk.bean.T1v1StatusInfo

/** The member's 1v1 call, as the call screens set it. */
object CallState {
    private var status = T1v1StatusInfo.NONE

    fun setStatus(status: T1v1StatusInfo) {
        this.status = status
    }

    fun isInCall(): Boolean = status.status != T1v1StatusInfo.NONE.status
}
