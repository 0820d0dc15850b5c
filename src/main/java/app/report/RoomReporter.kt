package app.report

import app.api.AccountManager
import app.api.ApiCallback
import app.api.reportChatRoom

/** Tells the server when the member enters or leaves a chat room. */
class RoomReporter private constructor() {
    companion object {
        val instance = RoomReporter()
    }

    fun reportEnter(roomId: String) = AccountManager.getInstance().reportChatRoom(roomId, true, object : ApiCallback<Any?>() { override fun onFailure(t: Throwable) {} })

    fun reportExit(roomId: String) = AccountManager.getInstance().reportChatRoom(roomId, false, object : ApiCallback<Any?>() { override fun onFailure(t: Throwable) {} })
}
