/*
 * Robolectric tests of the chat rows for couple-invitation messages, run against a local app
 * server that each test instance starts and logs into. A row is read from the conversation
 * screen's list and a layout on it is tapped. The test then follows the result: the next started
 * activity intent, a dialog or a toast. Together the tests show that the tap outcome follows the
 * invitation's current state on the server rather than the status stored in the message. They also
 * cover the icon and conversation summary for each message status.
 */
package app.chat.provider

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.recharge.RechargeManager
import audio.lpt.home.cpdd.CpApplyReplyActivity
import audio.lpt.home.cpdd.CpDetailsActivity
import audio.lpt.home.cpdd.CpPrepareReplyActivity
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.awaitChat
import standin.awaitMain
import standin.launchAs
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.CpTagMessage
import zyx.unico.sdk.tools.Util
import standin.stopWhenAnswered

/** CP invitation rows: 阿杰 (100002) invites 小鹿 (100001, viewing); a tap asks the server where the invitation stands. */
@RunWith(RobolectricTestRunner::class)
class CpTagProviderTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server.
     */
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Logs in during construction, so every test runs as member 100001.
        server.loginAs("13800138000")
    }

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Builds a message carrying both sides' texts and member ids; record ties it to the server's
     * invitation and status sets the message's own upgradeStatus.
     */
    private fun cpTag(record: Int, status: Int) = CpTagMessage().apply {
        upgradeStatus = status; boyDesc = "你向小鹿发起了CP邀请"; girlDesc = "阿杰邀请你组CP"
        girlMemberId = 100001; boyMemberId = 100002; declarationRecordId = record
    }

    @Test
    fun invitationRowFollowsTheServersStateOnTap() {
        // The server creates the invitation, and its record id is later checked in the tap's
        // intent extras.
        val record = server.cp.invite(100002, 100001) // the server tells 小鹿 in the chat
        server.launchAs("13800138000")
        awaitChat(100002)
        val chat = open()
        // Only the invitation message exists, so exactly one row is expected.
        val row = chat.rows().single()
        assertEquals(listOf("阿杰邀请你组CP"), visibleTexts(row))
        // createdFromResId shows which mipmap the row loaded; a received message uses the
        // otherStatusIcon view.
        assertEquals(R.mipmap.cp_status_wait_icon, shadowOf(row.findViewById<ImageView>(R.id.otherStatusIcon).drawable).createdFromResId)
        assertEquals("[组CP邀请通知]", summary())
        row.findViewById<View>(R.id.otherLayout).performClick()
        // The tap waits for the server's answer before starting a screen, so the intent is polled
        // for.
        val details = awaitStarted()
        assertEquals(CpDetailsActivity::class.java.name, details.component!!.className)
        // The details screen receives the inviter's id and the record id.
        assertEquals(listOf(100002, record), listOf(details.getIntExtra("memberId", 0), details.getIntExtra("declarationRecordId", 0)))
        val screen = Robolectric.buildActivity(CpDetailsActivity::class.java, details).setup().get()
        awaitMain { visibleTexts(screen.window.decorView) == listOf("CP邀请中，等待回应") }

        // Only the server's status changes and no new message arrives, yet the same tap now opens
        // a different screen.
        server.cp.setStatus(record, 1)
        row.findViewById<View>(R.id.otherLayout).performClick()
        val prepare = Robolectric.buildActivity(CpPrepareReplyActivity::class.java, awaitStarted()).setup().get()
        awaitMain { visibleTexts(prepare.window.decorView) == listOf("阿杰邀请你组成CP，准备回应吧") }

        server.cp.setStatus(record, 2)
        // A message sent from this side appears as the last row and uses the self-side views.
        send(cpTag(record, 2))
        val sent = open().rows().last()
        assertEquals(listOf("阿杰邀请你组CP"), visibleTexts(sent))
        assertEquals(R.mipmap.cp_status_ok_icon, shadowOf(sent.findViewById<ImageView>(R.id.selfStatusIcon).drawable).createdFromResId)
        assertEquals("[组CP成功通知]", summary())
    }

    @Test
    fun invitationAfterFormingAnotherCp() {
        // Two invitations: the pending one, and one with member 100004 set to status 2 so that
        // 100001 already has a couple.
        val record = server.cp.invite(100002, 100001)
        server.cp.setStatus(server.cp.invite(100004, 100001), 2)
        receive(cpTag(record, 0))
        send(cpTag(record, 0))
        // Destructuring relies on exactly two rows, the received message first and the sent one
        // second.
        val (received, sent) = open().rows()
        received.findViewById<View>(R.id.otherLayout).performClick()
        // The dialog is shown asynchronously, so the test waits for it before reading its title.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("你已有CP啦", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())

        // Refreshing the user info lets the app learn the couple member; after that, the same tap
        // shows a toast instead of the dialog.
        RechargeManager.userInfo()
        awaitMain { Util.isCpMember(100004) }
        received.findViewById<View>(R.id.otherLayout).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "CP邀请已失效，请重新发起" }
        // Tapping the row this side sent opens the reply screen for member 100002.
        sent.findViewById<View>(R.id.selfLayout).performClick()
        val reply = awaitStarted()
        assertEquals(CpApplyReplyActivity::class.java.name, reply.component!!.className)
        assertEquals(100002, reply.getIntExtra("memberId", 0))
        val screen = Robolectric.buildActivity(CpApplyReplyActivity::class.java, reply).setup().get()
        awaitMain { visibleTexts(screen.window.decorView) == listOf("回复阿杰的CP申请") }
    }

    /**
     * Writes the message into the local store as incoming from 100002, timestamped now.
     */
    private fun receive(content: CpTagMessage) = RongIMClient.getInstance().insertIncomingMessage(
        Conversation.ConversationType.PRIVATE, "100002", "100002", Message.ReceivedStatus(0), content, System.currentTimeMillis(), null
    )

    /**
     * Sends through the IM kit with no callbacks, so nothing waits for delivery.
     */
    private fun send(content: CpTagMessage) =
        RongIM.getInstance().sendMessage(Message.obtain("100002", Conversation.ConversationType.PRIVATE, content), null, null, null)

    private fun open(): ConversationActivity {
        ConversationActivity.start(app, 100002, "阿杰")
        // Clearing the started list keeps awaitStarted from picking up this conversation intent
        // later.
        val intent = shadowOf(app).nextStartedActivity.also { shadowOf(app).clearNextStartedActivities() }
        return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
    }

    /**
     * Each list child's rc_content holds the provider's view as its first child.
     */
    private fun ConversationActivity.rows(): List<View> = findViewById<LinearLayout>(R.id.rc_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<FrameLayout>(R.id.rc_content).getChildAt(0) }
    }

    private fun summary(): String {
        var text = ""
        // text stays empty unless onSuccess has already run by the time getConversation returns.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "100002", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) {
                text = UIConversation.obtain(app, c).conversationContent.toString()
            }

            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        return text
    }

    private fun awaitStarted(): Intent {
        var started: Intent? = null
        // Polls the main loop until an intent with a component is started; intents without one are
        // consumed and skipped.
        awaitMain { started = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }; started != null }
        return started!!
    }
}
