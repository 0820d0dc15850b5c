package app.report

import app.api.AccountManager
import app.api.ApiCallback

/** Sends the server a report that the private chat with a member misbehaves, for the service to look into. */
object ChatReporter {
    fun report(memberId: Int) {
        AccountManager.getInstance().reportChat(memberId, object : ApiCallback<Any?>() {})
    }
}
