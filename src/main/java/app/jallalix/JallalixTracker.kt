package app.jallalix

import app.config.Analytics
import com.jiandanlangman.requester.Requester
import zyx.unico.sdk.basic.BaseResponseBean
import zyx.unico.sdk.bean.ChatupBean
import zyx.unico.sdk.bean.UserInfo

/**
 * Chat-ups (搭讪) sent from this device: whom the member greeted, and the quick chat-up, which
 * sends the greeting the member chose for it without asking which.
 */
object JallalixTracker {
    private val greeted = HashSet<Int>()

    /** The member chose a greeting for quick chat-ups ([UserInfo.quickJallaLixInfo] holds its id). */
    fun isQuickJallaLix(user: UserInfo): Boolean = (user.quickJallaLixInfo?.toIntOrNull() ?: 0) > 0

    /** Sends the greeting [info] names to [memberId] from the place [source]; [callback] tells whether it went out. */
    fun quickJallaLix(info: String?, source: Int, memberId: Int, callback: (Boolean) -> Unit) {
        val id = info?.toIntOrNull() ?: 0
        Requester.post("privateChat/anchorJallaLix", this)
            .addParam("chatSource", source)
            .addParam("chatVersion", 0)
            .addParam("chatMemberId", memberId)
            .addParam("jallaLixId", id)
            .start(BaseResponseBean::class.java) {
                val code = it.parsedData?.code ?: -1
                val sent = code == 0 || code == 20003 || code == 20011
                if (sent) trackSent(memberId)
                trackResult(code, memberId, ChatupBean(jallaLixId = id))
                callback(sent)
            }
    }

    /** Whether the member greeted [memberId] since the app started. */
    fun hasChattedUp(memberId: Int): Boolean = synchronized(greeted) { memberId in greeted }

    fun trackSent(memberId: Int) {
        synchronized(greeted) { greeted.add(memberId) }
    }

    /** Tracks the server's answer [code] to a chat-up with [bean] to [memberId]. */
    fun trackResult(code: Int, memberId: Int, bean: ChatupBean) {
        Analytics.track("jallalixResult", mapOf("code" to code, "memberId" to memberId, "jallaLixId" to bean.jallaLixId))
    }
}
