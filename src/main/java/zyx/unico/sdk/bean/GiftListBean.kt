package zyx.unico.sdk.bean

/**
 * A gift in the member's backpack: [count] held; [isCanSend] 1 when it can be given; [sendType] 2
 * for gifts given one at a time (no count picker); a [jumpOperation] gift opens another screen
 * instead of being given; [initGiftGroupList] the counts offered by the picker.
 */
data class GiftListBean(
    val giftId: Int = 0,
    val giftName: String? = null,
    val count: Int = 0,
    val isCanSend: Int = 0,
    val sendType: Int = 0,
    val jumpOperation: String? = null,
    val initGiftGroupList: List<GiftGroup>? = null,
) {
    /** Picked in the gift panel; kept on the device only. */
    var isChecked: Boolean = false

    /** A count the picker offers, with its name ("十全十美"). */
    data class GiftGroup(val count: Int = 0, val name: String? = null)
}
