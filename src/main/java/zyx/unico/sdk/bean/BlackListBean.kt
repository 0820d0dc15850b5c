package zyx.unico.sdk.bean

/** One page of the member's blacklist; [last] is true on the last page. */
data class BlackListBean(
    val content: List<ContentBean>? = null,
    val last: Boolean = true
) {
    /** A blocked member. */
    data class ContentBean(
        val memberId: Int = 0,
        val nickName: String? = null,
        val avatar: String? = null,
        val roomNo: Int = 0
    )
}
