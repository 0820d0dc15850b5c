package zyx.unico.sdk.bean

/** A voice room as the server describes it to the member inside. */
data class TpRoomInfo(
    val roomId: Int = 0,
    val roomNo: Int = 0,
    val roomName: String? = null,
    val ownerId: Int = 0,
    /** 1 when the member is the room's host, who manages it; 0 for everyone else. */
    val roomRole: Int = 0,
    val managerIds: List<Int> = emptyList(),
    /** The members on the room's mic seats. */
    val micMemberIds: List<Int> = emptyList(),
    val mutedIds: List<Int> = emptyList(),
    val blockedIds: List<Int> = emptyList()
)
