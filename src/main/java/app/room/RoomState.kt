package app.room

/** The live or voice room the member is in, as the room screens set it; null when in none. */
object RoomState {
    private var currentRoomId: Int? = null

    fun isInRoom(): Boolean = currentRoomId != null
}
