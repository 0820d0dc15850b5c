package app.visit

import app.api.AccountManager
import app.api.ApiCallback
import app.api.recordVisit

/** Tells the server whose profiles the member views (the member's own are not visits). */
object ProfileVisitRecorder {
    fun record(memberId: Int) {
        AccountManager.getInstance().recordVisit(memberId, object : ApiCallback<Any?>() {
            override fun onFailure(t: Throwable) {}
        })
    }
}
