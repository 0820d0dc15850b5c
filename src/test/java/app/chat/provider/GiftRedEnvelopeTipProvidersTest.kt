/*
 * Robolectric tests of the chat rows for red envelopes, private gifts, notifications, reminder
 * cards and guard tips. Each test checks a row's visible texts and icons, and the conversation
 * summary, against a local app server. Messages reach the local store through receive or
 * sendMessage. Helpers read the summary and the newest message's extra from the IM client, and
 * find rows in the conversation screen's list. The red-envelope tests tap a row and wait for both
 * the server's record and the stored flag. The gift test gives from the quick chat panel, then
 * logs in as the receiver and gives a gift back.
 */
package app.chat.provider

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup
import android.os.Looper
import java.time.Duration
import standin.awaitChat
import standin.launchAs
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
import standin.receive
import standin.open
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import standin.tap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import audio.lpt.room.quick.TpQuickChatDialogActivity
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.GroupRedEnvelopeMessage
import zyx.unico.sdk.main.letter.template.NormalNotificationMessage
import zyx.unico.sdk.main.letter.template.PrivateGiftMessage
import zyx.unico.sdk.main.letter.template.Remind1v1Message
import zyx.unico.sdk.main.letter.template.RemindGiftMessage
import zyx.unico.sdk.main.letter.template.SHTipMessage
import zyx.unico.sdk.widgets.giftbag.GiftDialogFragment
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class GiftRedEnvelopeTipProvidersTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The logged-in member's id is used as sender or taker in the checks below.
     */
    private val me = server.loginAs("13800138000").id // 小鹿, 100001

    @After
    fun stop() = server.stopWhenAnswered()



    /**
     * Reads only the first list child, so it fits screens that hold one message.
     */
    private fun Activity.row(): View =
        findViewById<LinearLayout>(R.id.rc_list).getChildAt(0).findViewById<FrameLayout>(R.id.rc_content).getChildAt(0)

    private fun summary(memberId: Int): String {
        var text = ""
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "$memberId", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) { text = UIConversation.obtain(app, c).conversationContent.toString() }
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        return text
    }

    /**
     * Returns the newest message's extra, where the app's stored envelope state is checked as
     * JSON. single fails if the conversation holds no message.
     */
    private fun storedFlag(memberId: Int): String? {
        var extra: String? = null
        // An oldest id of -1 with a count of 1 asks for the single newest message.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "$memberId", -1, 1, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(list: List<Message>) { extra = list.single().extra }
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        return extra
    }

    /**
     * Gives the resource id that the ImageView's drawable was created from.
     */
    private fun View.icon(id: Int) = shadowOf((findViewById<ImageView>(id)).drawable).createdFromResId

    /**
     * id keys the server's envelope. senderId chooses the sender or receiver layout, depending on
     * whether it equals me.
     */
    private fun envelope(id: Int, senderId: Int) =
        GroupRedEnvelopeMessage().apply { this.id = id; this.senderId = senderId; title = "恭喜发财"; footnote = "糖糖的红包"; senderTitleInfo = "糖糖发出的红包" }

    @Test
    fun redEnvelopeIsOpenedThroughTheServerAndThenShowsGot() {
        receive(100003, envelope(1, 100003))
        assertEquals("[糖糖的红包]", summary(100003))
        val chat = open(100003)
        val row = chat.row()
        assertEquals(listOf("恭喜发财", "糖糖的红包"), visibleTexts(row))
        assertEquals(R.mipmap.red_envelope_msg_unused, row.icon(R.id.receiverState))
        row.performClick()
        // A single wait covers both effects of the tap: the server records 30 taken by me, and the
        // message's extra reads flag 2.
        awaitMain { server.redEnvelopes.taken(1, me) == 30 && storedFlag(100003) == """{"flag":2}""" }
        assertEquals(listOf("糖糖发出的红包", "恭喜发财\n抢到30金币", "知道了"), visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The row is rebound asynchronously, so the test waits for a third text before reading it
        // again.
        awaitMain { visibleTexts(chat.row()).size == 3 }
        val again = chat.row()
        assertEquals(listOf("恭喜发财", "糖糖的红包", "已领取"), visibleTexts(again))
        assertEquals(R.mipmap.red_envelope_msg_opened, again.icon(R.id.receiverState))
    }

    @Test
    fun myRedEnvelopeWithNoShareLeftShowsAllTaken() {
        // Sent by me, so the row shows the sender layout.
        RongIM.getInstance().sendMessage(Message.obtain("100003", Conversation.ConversationType.PRIVATE, envelope(2, me)), null, null, null)
        val chat = open(100003)
        val row = chat.row()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layoutSender).visibility)
        row.performClick()
        // Here the stored flag becomes 1, and the server records nothing taken by me.
        awaitMain { storedFlag(100003) == """{"flag":1}""" }
        assertEquals(null, server.redEnvelopes.taken(2, me))
        assertEquals(listOf("糖糖发出的红包", "恭喜发财\n手慢了，红包派完了", "知道了"), visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        awaitMain { chat.row().icon(R.id.senderState) == R.mipmap.red_envelope_msg_opened }
        assertEquals(listOf("恭喜发财", "糖糖的红包"), visibleTexts(chat.row()))
    }

    private fun gift(receiverId: Int, senderId: Int) = PrivateGiftMessage().apply {
        giftName = "玫瑰"; totalGiftAmount = 2; this.receiverId = receiverId; this.senderId = senderId
        incCharmsNum = 50; deductDiamondNum = 100
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given text exactly.
     */
    private fun View.textView(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
        else -> null
    }

    /** Gives one [name] from the gift panel open on [screen]; the panel. */
    private fun give(screen: FragmentActivity, name: String): View {
        // Runs the main looper 300ms ahead so the panel fragment is added before it is searched
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        lateinit var panel: View
        // Waits until the fragment tagged GiftDialogFragment has a view that shows the gift's
        // name.
        awaitMain { screen.supportFragmentManager.findFragmentByTag("GiftDialogFragment")?.view?.takeIf { name in visibleTexts(it) }?.also { panel = it } != null }
        (panel.textView(name)!!.parent as View).performClick()
        panel.findViewById<View>(R.id.sendButton).performClick()
        return panel
    }

    @Test
    fun backpackGiftInTheChatShowsItsValueOnBothSidesAndIsGivenBack() {
        server.launchAs("13800138000")
        // The quick chat screen needs a host activity to start from.
        val host = open(FragmentActivity::class.java) // the quick chat as a member's card in a room opens it
        TpQuickChatDialogActivity.start(host, 100003)
        // The host's next started intent is the quick chat screen's intent.
        val quick = Robolectric.buildActivity(TpQuickChatDialogActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        quick.get().tap(R.id.more)
        quick.get().tap(R.id.layGift)
        give(quick.get(), "玫瑰")
        awaitChat(100003)
        // Waits until the gift message appears as the only row in the quick chat.
        awaitMain { quick.get().findViewById<LinearLayout>(R.id.rc_list).childCount == 1 }
        assertEquals(listOf("送出 玫瑰 x1", "价值10金币"), visibleTexts(quick.get().row()))
        // The quick chat is destroyed before another member logs in.
        quick.destroy()

        // Logs in as the receiver, member 100003.
        server.launchAs("13300133000") // 糖糖
        awaitChat(100001)
        val chat = open(100001)
        // The receiver's row adds a line of text, a value shown as a gain, and a give-back button.
        assertEquals(listOf("你努力奔赴的每一个时刻，都有我共同见证", "送出 玫瑰 x1", "+10金币", "回礼"), visibleTexts(chat.row()))
        chat.row().findViewById<View>(R.id.tv_receiver_sendButton).performClick()
        val panel = give(chat, "玫瑰")
        awaitMain { "x4" in visibleTexts(panel) } // the backpack read again: 4 roses of 5 left
        // The last gift the server recorded goes from 100003 to 100001, which is the gift given
        // back.
        assertEquals(listOf(100003, 100001), server.gift.given.last().let { listOf(it.fromId, it.toId) })
        // closed, as a member closes it, so the next panel's backpack registers its observers anew
        (chat.supportFragmentManager.findFragmentByTag("GiftDialogFragment") as DialogFragment).dismissNow()
    }

    @Test
    fun sentGiftShowsWhatItCost() {
        RongIM.getInstance().sendMessage(Message.obtain("100003", Conversation.ConversationType.PRIVATE, gift(100003, me)), null, null, null)
        // The sender's row shows the amount deducted rather than a value.
        assertEquals(listOf("送出 玫瑰 x2", "-100金币"), visibleTexts(open(100003).row()))
    }

    @Test
    fun notificationIsACentredLineWithNoPortrait() {
        receive(100003, NormalNotificationMessage().apply {
            content = "糖糖关注了你"; desc = "新关注"
            // realContent is a template whose placeholder is filled by a coloured parameter.
            realContent = PaoDaoInfo("{0}关注了你", listOf(PaoDaoInfo.Param("糖糖", "#FF5475")))
        })
        assertEquals("新关注", summary(100003))
        val chat = open(100003)
        assertEquals(listOf("糖糖关注了你"), visibleTexts(chat.row()))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.rc_left_portrait).visibility)
        // A notification with no desc falls back to its content in the summary.
        receive(100004, NormalNotificationMessage().apply { content = "对方已读" })
        assertEquals("对方已读", summary(100004))
        assertEquals(listOf("对方已读"), visibleTexts(open(100004).row()))
    }

    @Test
    fun reminderCardsShowTheirTextAndNoSummary() {
        receive(100003, Remind1v1Message())
        // Reminder cards give an empty summary but still show their title and body text.
        assertEquals("", summary(100003))
        assertEquals(listOf("和TA视频聊聊吧", "你们聊得很投缘，发起视频通话面对面认识一下"), visibleTexts(open(100003).row()))
        receive(100004, RemindGiftMessage().apply { title = "今天是TA的生日"; content = "送份礼物祝福TA" })
        assertEquals("", summary(100004))
        assertEquals(listOf("今天是TA的生日", "送份礼物祝福TA"), visibleTexts(open(100004).row()))
    }

    @Test
    fun guardTipShowsItsTextOrGuardInTheSummary() {
        receive(100003, SHTipMessage().apply { contentText = "小鹿成为了糖糖的守护"; profilePicture = "${server.url()}files/a.jpg" })
        assertEquals("小鹿成为了糖糖的守护", summary(100003))
        assertEquals(listOf("小鹿成为了糖糖的守护"), visibleTexts(open(100003).row()))
        // A tip with no text shows a fixed placeholder in the summary instead.
        receive(100004, SHTipMessage())
        assertEquals("[守护]", summary(100004))
    }
}
