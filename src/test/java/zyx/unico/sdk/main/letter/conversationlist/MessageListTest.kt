/*
 * Tests the conversation list reached from the home screen's message entry, with its notification
 * and unreplied tips, its menu entries, the visitor screen and daily sign-in. Each test logs in
 * through `init` and usually seeds messages with `receive` or user info with `member`. `openList`
 * then builds a fresh `IndexActivity`, stores it in `home`, and polls until the list is attached.
 * Rows are compared as lists of visible texts with the time removed, and later steps use `home` to
 * read started activities and child fragments. `write` sends messages from an open chat by typing
 * into the input and tapping send once per text.
 */
package zyx.unico.sdk.main.letter.conversationlist

import io.rong.imkit.model.UIConversation
import org.junit.Assert.assertFalse
import zyx.unico.sdk.sdk.rong.conversation.ui.ConversationListFragment
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AlertDialog
import android.app.NotificationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.jallalix.JallalixDialog
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import zyx.unico.sdk.tools.Util
import java.time.Duration
import standin.receive
import standin.shownPicture
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.FateBellMessage
import zyx.unico.sdk.main.personal.visitorhistory.MineVisitorActivity
import app.api.AccountManager
import app.api.ApiCallback
import app.config.ConfigManager
import android.widget.EditText
import standin.launchAs
import standin.openStarted
import standin.tapDialogButton
import standin.POSITIVE
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.personal.settings.main.SettingsFunctionActivity
import standin.open
import standin.tap
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class MessageListTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    init {
        server.loginAs("13800138000") // 小鹿, gender 2
    }

    @After
    fun stop() = server.stopWhenAnswered()


    /**
     * Caches a member's display name and optional JSON extra, which the list rows decorate from.
     */
    private fun member(id: Int, name: String, extra: String? = null) =
        RongIM.getInstance().refreshUserInfoCache(UserInfo("$id", name, null).apply { this.extra = extra })

    /** The home's message entry opened; the conversation list's rows. */
    private lateinit var home: IndexActivity

    /**
     * Every call replaces `home`. With `rows` true it waits for at least one child; with false it
     * returns as soon as the list exists, even when empty.
     */
    private fun openList(rows: Boolean = true): ListView {
        home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        home.findViewById<View>(R.id.messageEntry).performClick()
        lateinit var list: ListView
        // `?: false` keeps polling while the list is not yet attached.
        awaitMain { home.findViewById<ListView>(R.id.rc_list)?.also { list = it }?.let { !rows || it.childCount > 0 } ?: false }
        return list
    }

    /** Each row's texts but its time. */
    private fun ListView.rows() = (0 until childCount).map { i -> visibleTexts(getChildAt(i)).filterNot { it.matches(Regex("\\d\\d[-:]\\d\\d")) } }

    /**
     * Sends one message per text, in the given order.
     */
    private fun ConversationActivity.write(vararg texts: String) = texts.forEach {
        findViewById<EditText>(R.id.input).setText(it)
        tap(findViewById(R.id.send))
    }

    @Test
    fun twoMembersOnOnePhoneEachSeeOnlyTheirOwnChats() {
        // This member sends two messages to 100001; the wait then checks the server received both
        // from 100003.
        server.launchAs("13300133000") // 糖糖
        open(100001).write("在吗", "晚上好")
        awaitMain { server.im.inbox(100001).count { it.senderUserId == 100003 } == 2 }
        server.launchAs("13800138000") // 小鹿: 糖糖's messages come in beside 阿木's
        val list = openList()
        // The row shows the sender's name, the last message and an unread count of 2.
        awaitMain { list.rows().any { it.map(String::trim) == listOf("糖糖", "晚上好", "2") } }
        assertTrue(visibleTexts(open(100003).findViewById(R.id.rc_list)).containsAll(listOf("在吗", "晚上好")))
        // A reply to 100004 must reach the server before logging out.
        open(100004).write("你好")
        awaitMain { server.im.inbox(100004).isNotEmpty() }
        // Logs out through the settings exit and its confirm dialog.
        home.tap(R.id.settingsEntry)
        openStarted(SettingsFunctionActivity::class.java).tap(R.id.txtSettingExit)
        tapDialogButton(POSITIVE)

        server.loginAs("13300133000") // 糖糖 logs in: her list is drawn before her IM connects, and again when it has
        // `rows = false`, because the list is first drawn empty before the IM connects.
        val hers = openList(rows = false)
        assertEquals(emptyList<List<String>>(), hers.rows())
        // Starting the launcher is what lets this member's list fill.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Only the chat with 100001 shows, with the last message and no unread count, since both
        // messages in it were hers.
        awaitMain { hers.rows().map { it.map(String::trim) } == listOf(listOf("小鹿", "晚上好")) }
    }

    @Test
    fun listShowsEachConversationWithItsUnreadCount() {
        // Older times put 100003 below 100004, whose message is newest.
        receive(100003, TextMessage.obtain("在吗"), System.currentTimeMillis() - 60_000)
        receive(100003, TextMessage.obtain("晚上好"), System.currentTimeMillis() - 30_000)
        receive(100004, TextMessage.obtain("你好"))
        // the members' names come from the server, through the IM's user-info provider
        val list = openList()
        // Names carry a trailing space as drawn, and the unread counts are 1 and 2.
        awaitMain { list.rows() == listOf(listOf("阿木 ", "你好", "1"), listOf("糖糖 ", "晚上好", "2")) }
    }

    @Test
    fun aTextWhoseExtraIsNotJsonShowsInTheList() {
        // A plain-text extra that is not JSON must not stop the row from showing.
        receive(100004, TextMessage.obtain("你好").apply { extra = "来自推荐" })
        val list = openList()
        awaitMain { list.rows() == listOf(listOf("阿木 ", "你好", "1")) }
    }

    @Test
    fun theAiMembersRowAndChatShowItsNameAndPictureAndAReplyShowsMineAndReachesTheServer() {
        val mine = server.url() + "files/im_photo.png" // 小鹿's own picture, a file the server holds
        // Sets this member's own avatar on the server, for the sent row's portrait checked below.
        server.user(100001).avatar = mine
        server.launchAs("13800138000")
        val list = openList()
        awaitMain { list.rows().any { it.first().trim() == "小雅" } }
        // The AI member's row is found by name, since its position depends on other seeded chats.
        val row = list.rows().indexOfFirst { it.first().trim() == "小雅" }
        val picture = server.user(200001).avatar // member/info's profilePicture
        assertEquals(picture, shownPicture(list.getChildAt(row).findViewById(R.id.rc_left_portrait)))
        // Clears earlier starts so the next started activity is the one this click opens.
        shadowOf(app).clearNextStartedActivities()
        list.performItemClick(list.getChildAt(row), row, 0)
        // The chat is built from the intent the row click started.
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("小雅", chat.findViewById<TextView>(R.id.nickname).text.toString())
        // The newest row, the AI member's text card, must show her avatar on its left portrait.
        val received = chat.findViewById<LinearLayout>(R.id.rc_list).let { it.getChildAt(it.childCount - 1) } // her AI text card
        assertEquals(picture, shownPicture(received.findViewById(R.id.rc_left_portrait)))
        chat.write("你好")
        // Waits until the server holds this member's reply in the AI member's inbox.
        awaitMain { server.im.inbox(200001).any { it.senderUserId == 100001 && "你好" in it.content } }
        val sent = chat.findViewById<LinearLayout>(R.id.rc_list).let { list -> (0 until list.childCount).map(list::getChildAt).last { "你好" in visibleTexts(it) } }
        // The sent row's right portrait shows this member's own avatar.
        assertEquals(mine, shownPicture(sent.findViewById(R.id.rc_right_portrait)))
    }

    @Test
    fun rowDecoratesTheMemberFromTheirExtra() {
        // The name is passed as JSON and shown as the plain name. An `intimacyScore` of 3.7 shows
        // as "Lv.3", and `vipFlag` "1" adds "VIP".
        member(100004, """{"nickName":"阿木"}""", """{"gender":"1","vipFlag":"1","intimacyScore":"3.7"}""")
        member(100002, "阿杰", """{"gender":"2","intimacyScore":"5"}""")
        // 120 unread messages are capped as "99+".
        repeat(120) { receive(100004, TextMessage.obtain("在吗"), System.currentTimeMillis() - 60_000) }
        receive(100002, TextMessage.obtain("嗨"))
        // 100002's newer message puts it first; its extra draws no VIP label or level.
        assertEquals(listOf(listOf("阿杰 ", "嗨", "1"), listOf("阿木  VIP", "Lv.3", "在吗", "99+")), openList().rows())
    }

    @Test
    fun fateBellRowOffersAChatUp() {
        member(100004, "阿木", """{"gender":"1","intimacyScore":"3"}""")
        receive(100004, FateBellMessage().apply { memberId = 100004; content = "缘分来了" })
        val row = openList().getChildAt(0)
        val chatUp = row.findViewById<View>(R.id.fateBallJallaLix)
        assertEquals(View.VISIBLE, chatUp.visibility)
        // While the chat-up button shows, the score view is hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.scoreView).visibility)
        chatUp.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is JallalixDialog)
    }

    @Test
    fun topPartAsksForNotificationsThenWarnsOfUnreplied() {
        // With notifications off, the top part asks for them first.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        receive(100004, TextMessage.obtain("你好"))
        val page = openList().rootView
        assertTrue(visibleTexts(page).contains("开启通知，不错过重要消息"))
        page.findViewById<View>(R.id.msgTipOpenTv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(visibleTexts(dialog.window!!.decorView).contains("帮助提示"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the posted work the positive button queues, so the settings activity is started.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).nextStartedActivityForResult.intent.action)

        // one unreplied chat so far; the config (kept from earlier tests, or 5) says how many are too many
        repeat(ConfigManager.instance.getMsgTooManyUnreadCount() - 1) { receive(100010 + it, TextMessage.obtain("在吗")) }
        // Config threshold minus one more chats, plus 100004, reaches the threshold. With 5,
        // 100010 to 100013 plus 100004 make five unreplied chats, and the unreplied tip shows.
        awaitMain { page.findViewById<View>(R.id.msgUnReplayLayout).isShown }
        // The notification tip becomes INVISIBLE once the unreplied tip shows.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.msgTipLayout).visibility)

        // the tip turns to the chats waiting for a reply; one I answered is not among them
        RongIM.getInstance().sendMessage(Message.obtain("100010", Conversation.ConversationType.PRIVATE, TextMessage.obtain("在")), null, null, null)
        // Tapping the unreplied tip switches the pager to its second page.
        page.findViewById<View>(R.id.msgUnReplayLayout).performClick()
        val pager = page.findViewById<ViewPager>(R.id.pager)
        assertEquals(1, pager.currentItem)
        // The list is looked up afresh on every call: the `ConversationListFragment` whose
        // arguments have `unrepliedOnly` set, inside the single `MessageListFragment`.
        val waiting = { home.supportFragmentManager.fragments.filterIsInstance<MessageListFragment>().single().childFragmentManager
            .fragments.filterIsInstance<ConversationListFragment>().single { it.requireArguments().getBoolean("unrepliedOnly") }.requireView().findViewById<ListView>(R.id.rc_list) }
        // Answering 100010 removes it, so with 5 the list holds 4.
        awaitMain { waiting().adapter.count == ConfigManager.instance.getMsgTooManyUnreadCount() - 1 }
        assertFalse((0 until waiting().adapter.count).any { (waiting().adapter.getItem(it) as UIConversation).conversationTargetId == "100010" })
    }

    @Test
    fun menuEntriesOpenTheirScreens() {
        // Recording a visit to this member by 100004 makes the unread-visitor dot show.
        server.relation.recordVisit(100004, 100001)
        receive(100004, TextMessage.obtain("你好"))
        val page = openList().rootView
        awaitMain { page.findViewById<View>(R.id.vVisitorUnread).isShown }
        // Each click's started activity is reduced to its simple class name, or null if nothing
        // started.
        val opened = listOf(R.id.msgDriftTv, R.id.msgSeemeIv, R.id.msgCloseFriendText, R.id.msgOtherTv).map {
            page.findViewById<View>(it).performClick()
            shadowOf(app).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
        }
        assertEquals(listOf("DriftBottleActivity", "MineVisitorActivity", "CloseFriendActivity", "GirlVipDetailsActivity"), opened)
        // For this logged-in member the last entry reads "增长收益".
        assertEquals("增长收益", page.findViewById<TextView>(R.id.msgOtherTv).text.toString())
    }

    @Test
    fun visitorsShowWhoSawMe() {
        server.relation.recordVisit(100004, 100001)
        val screen = Robolectric.buildActivity(MineVisitorActivity::class.java).setup().get()
        awaitMain { visibleTexts(screen.window.decorView).contains("阿木") }
        // The visitor-unread flag is fetched after the screen showed the visitor, and must then be
        // false.
        var unread: Boolean? = null
        AccountManager.getInstance().getVisitorUnread(object : ApiCallback<Boolean>() {
            override fun onSuccess(data: Boolean) { unread = data }
        })
        awaitMain { unread == false }
    }

    @Test
    fun aVipManSignsInOncePerDayFromTheMenu() {
        server.loginAs("13900139000").vipFlag = 2 // 阿杰, gender 1, holds SVIP on the server
        Robolectric.buildActivity(IndexActivity::class.java).setup()
        // Waits until the local user reflects the server's SVIP flag before opening the list.
        awaitMain { Util.currentUser().vipFlag == 2 }
        receive(100004, TextMessage.obtain("你好"))
        val other = openList().rootView.findViewById<TextView>(R.id.msgOtherTv)
        // For this member the last entry is sign-in.
        assertEquals("签到", other.text.toString())
        other.performClick()
        // The sign-in dialog opens showing zero consecutive days.
        awaitMain { home.supportFragmentManager.findFragmentByTag("SignRewardV2DialogFragment")?.view?.findViewById<TextView>(R.id.days)?.text == "已连续签到0天" }
        home.supportFragmentManager.findFragmentByTag("SignRewardV2DialogFragment")!!.requireView().findViewById<View>(R.id.signButton).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "签到成功，已连续签到1天" }
        // A second later on the clock, a second tap must be refused because today's sign-in is
        // done.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        other.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "今天已经签到过了" }
    }
}
