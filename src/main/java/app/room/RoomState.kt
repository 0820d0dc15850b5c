package app.room

/** The voice room the member is in, as TpRoomManager holds it. */
object RoomState {
    fun isInRoom(): Boolean = getCurrentRoomId() != null

    fun getCurrentRoomId(): Int? = TpRoomManager.roomInfo().current()?.roomId

    /** Whether gifts go straight to [memberId] alone: they sit on one of the room's mic seats. */
    fun isSingleGiftEnabled(memberId: Int): Boolean =
        TpRoomManager.roomInfo().current()?.micMemberIds?.contains(memberId) == true
}
