package standin

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.user.TokenManager
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.tools.Util

/** [content] comes in from member [from], in the private chat with them, sent at [time]. */
fun receive(from: Int, content: MessageContent, time: Long = System.currentTimeMillis()) =
    RongIMClient.getInstance().insertIncomingMessage(
        Conversation.ConversationType.PRIVATE, "$from", "$from", Message.ReceivedStatus(0), content, time, null
    )

/** The private chat with [memberId], opened as the app opens it. */
fun open(memberId: Int, name: String = ""): ConversationActivity {
    val app = RuntimeEnvironment.getApplication()
    ConversationActivity.start(app, memberId, name)
    val intent = shadowOf(app).nextStartedActivity.also { shadowOf(app).clearNextStartedActivities() }
    return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
}

/** The app started anew with the seeded member [phone] logged in, the previous member's profile forgotten as the login
 *  forgets it: the launcher connects the IM to the server. */
fun ApiServer.launchAs(phone: String) {
    TokenManager.clear()
    Util.saveCurrentUser(null)
    loginAs(phone)
    Robolectric.buildActivity(LauncherActivity::class.java).setup()
    awaitMain { RongIMClient.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED }
}

/** Waits until the private chat with [memberId] holds [count] messages. */
fun awaitChat(memberId: Int, count: Int = 1) = awaitMain {
    var size = 0
    RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "$memberId", -1, count,
        object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(t: List<Message>) { size = t.size }
            override fun onError(e: RongIMClient.ErrorCode) {}
        })
    size >= count
}
