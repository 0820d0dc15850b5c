package zyx.unico.sdk.bean

/** The state of the member's 1v1 call: [status] 0 when there is none. */
data class T1v1StatusInfo(val status: Int = 0) {
    companion object {
        val NONE = T1v1StatusInfo()
    }
}
