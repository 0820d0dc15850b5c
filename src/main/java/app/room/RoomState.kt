package app.room

/** The voice room the member is in (0: none); the room screen sets it. */
object RoomState {
    @Volatile
    var currentRoomId = 0

    fun isInRoom() = currentRoomId != 0
}
