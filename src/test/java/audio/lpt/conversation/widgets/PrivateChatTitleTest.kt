/*
 * Drives the private chat with member 100004 against a local test server. The member of the
 * default phone is logged in for every test. open starts ConversationActivity the way the app does
 * and waits for the title to show the member's nickname. menu opens the title's menu dialog, lists
 * its items and can tap one. The tests check the menu entries, the profile screen it starts,
 * clearing the history, reporting the chat, and ending a CP.
 */
package audio.lpt.conversation.widgets

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.CpCardDialog
import com.hiquan.R
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class PrivateChatTitleTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs when each test instance is built, so every test starts logged in.
     */
    private val me = server.loginAs("13800138000") // 小鹿

    @After
    fun stop() = server.stopWhenAnswered()

    /** The chat with 阿木 (100004), its title showing the member as the server describes them. */
    private fun open(): ConversationActivity {
        // The start call only records an intent on the application. The activity itself is built
        // from that recorded intent on the next line.
        ConversationActivity.start(app, 100004, "")
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits because the nickname arrives from the server on another thread.
        awaitMain { chat.findViewById<TextView>(R.id.nickname).text == "阿木" }
        return chat
    }

    /** Opens the title's menu: its items, and a tap on the one called [item]. */
    private fun ConversationActivity.menu(item: String? = null): List<String> {
        findViewById<View>(R.id.imgvMenu).performClick()
        // The menu is the most recent AlertDialog, and its entries are read from the list adapter.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        if (item != null) list.performItemClick(null, items.indexOf(item), 0)
        // Idles the main looper so whatever the tapped item posted has run before the caller looks
        // at the result.
        shadowOf(Looper.getMainLooper()).idle()
        return items
    }

    @Test
    fun titleShowsTheMemberAndTheMenuOpensTheirProfile() {
        val items = open().menu("查看资料")
        assertEquals(listOf("查看资料", "设置备注名", "清空聊天记录", "举报", "上报", "取消"), items)
        val profile = shadowOf(app).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, profile.component?.className)
    }

    @Test
    fun clearingTheHistoryEmptiesTheChat() {
        // Puts one incoming text message from 100004 into the IM client's store, so there is
        // history to clear.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "100004", "100004",
            Message.ReceivedStatus(0), TextMessage.obtain("你好"), System.currentTimeMillis(), null)
        val chat = open()
        chat.menu("清空聊天记录")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "100004", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) = assertEquals(null, c.latestMessage)
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        // The chat's message list has no child views left after the clear.
        assertEquals(0, chat.findViewById<android.widget.LinearLayout>(R.id.rc_list).childCount)
    }

    @Test
    fun reportSendsTheChatToTheServer() {
        open().menu("上报")
        // The server's threads add chat-log reports, so the list is read under its own lock while
        // waiting for the report from this member about 100004.
        awaitMain { synchronized(server.reports.chatLogs) { server.reports.chatLogs.any { it.reporter == me.id && it.targetId == 100004 } } }
    }

    @Test
    fun aCpCanBeEndedFromTheMenu() {
        // Creates a CP invitation from the logged-in member to 100004 and sets it to status 2
        // before the chat opens.
        server.cp.setStatus(server.cp.invite(me.id, 100004), 2)
        val chat = open()
        // The CP entry appears only after the chat has loaded it. Each check opens a fresh menu
        // and dismisses it until the entry shows.
        awaitMain { chat.menu().contains("解除CP").also { ShadowDialog.getLatestDialog().dismiss() } }
        chat.menu("解除CP")
        // The server no longer has a partner for this member (0), and the app shows a
        // CpCardDialog.
        awaitMain { server.cp.partnerOf(me.id) == 0 && ShadowDialog.getLatestDialog() is CpCardDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
