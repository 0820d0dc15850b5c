/*
 * Tests JallalixDialog, which lists a member's greetings from the server and sends one to another
 * member. Each test logs in, opens the dialog on a bare activity and collects what its callback
 * reports. The tests cover sending and the once-a-day refusal, the delivery to the receiver's
 * chat, the default greeting for an account without greetings, and greetings added or deleted in
 * the settings screens, which reach both the server and a dialog already open, up to the
 * configured limit.
 */
package app.jallalix

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager
import com.hiquan.R
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.POSITIVE
import standin.awaitChat
import standin.awaitMain
import standin.launchAs
import standin.loginAs
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.visibleTexts
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.chatup.AddChatupActivity
import zyx.unico.sdk.main.chatup.ChatupSettingsActivity
import zyx.unico.sdk.main.home.IndexActivity
import java.net.URL
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class JallalixDialogTest {
    private val server = startAppServer()
    /**
     * The callback reports true after a send and false when the settings button is tapped.
     */
    private val results = ArrayList<Boolean>()
    private val amu = 100004
    private val aJie = 100002

    @After
    fun stop() = server.stopWhenAnswered()

    /** Logs [phone] in and opens the dialog for member [to] from a screen, as the feed details and the message list do. */
    private fun openDialog(phone: String = "13800138000", to: Int = amu): JallalixDialog {
        server.loginAs(phone)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The second constructor argument shows up as chatSource in the sent record checked later.
        return JallalixDialog(host, 2).also { it.showForMember(to) { ok -> results.add(ok) } }
    }

    private fun JallalixDialog.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Each row becomes one string of its visible texts joined by spaces, such as an index, the
        // greeting and the send label.
        return (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun JallalixDialog.send(row: Int) =
        tap(findViewById<RecyclerView>(R.id.recyclerView).getChildAt(row).findViewById<View>(R.id.sendButton))

    @Test
    fun theVoiceGreetingChosenReachesTheMansListAndChatOnceADay() {
        val dialog = openDialog(to = aJie)
        awaitMain { dialog.rows().size == 2 }
        assertEquals(listOf("1 嗨，看到你的动态啦，交个朋友吧~ 发送", "2 8’’ + 听听我的声音~ 发送"), dialog.rows())
        // Row 1 is the voice greeting, shown as its duration followed by its text.
        dialog.send(1)
        awaitMain { results.isNotEmpty() }
        assertEquals(listOf(true), results)
        assertEquals("聊天成功~", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        val sent = server.chatUp.sent.single()
        assertEquals(listOf(100001, aJie, 2, 2), listOf(sent.fromId, sent.toId, sent.jallaLixId, sent.chatSource))
        // One send leaves 4 chat-ups for the sender.
        assertEquals(4, server.chatUp.chatUpsLeft(100001))
        assertTrue(JallalixTracker.hasChattedUp(aJie))

        // A second greeting the same day is not sent; the server says why.
        val again = openDialog(to = aJie)
        awaitMain { again.rows().size == 2 }
        again.send(0)
        awaitMain { results.size == 2 }
        assertEquals("今天已经和TA打过招呼了，明天再来吧~", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.chatUp.sent.size)

        // He logs in: 小鹿's row in his message list, her voice and text in the chat, the voice from the file host.
        server.launchAs("13900139000")
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        home.findViewById<View>(R.id.messageEntry).performClick()
        // The wait ends when a row of his message list starts with the sender's name.
        awaitMain { home.findViewById<ListView>(R.id.rc_list)?.let { l -> (0 until l.childCount).any { visibleTexts(l.getChildAt(it)).firstOrNull()?.trim() == "小鹿" } } == true }
        awaitChat(100001, 2)
        assertEquals(listOf("8\"", "听听我的声音~"), visibleTexts(open(100001).findViewById(R.id.rc_list)).drop(1)) // after the time
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "100001", -1, 2,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(t: List<Message>) {
                    // The first voice message among the two fetched gives the file URL; opening it
                    // makes a real request to the server.
                    val voice = t.firstNotNullOf { it.content as? HQVoiceMessage }
                    assertEquals("audio/x-wav", URL(voice.fileUrl.toString()).openConnection().contentType)
                }
                override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
            })
    }

    @Test
    fun withoutGreetingsTheDefaultOneIsSentAndTheDialogStays() {
        // This account has no greetings, so the dialog sends the default one without any tap and
        // stays open with its empty view.
        val dialog = openDialog("13300133000")
        awaitMain { results.isNotEmpty() }
        assertEquals(listOf(true), results)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(dialog.isShowing)
        assertEquals("你好呀，很高兴认识你~", server.chatUp.sent.single().content)
        // The receiver's IM inbox holds the default greeting as a text message in JSON.
        assertEquals("""{"content":"你好呀，很高兴认识你~"}""", server.im.inbox(amu).single { it.objectName == "RC:TxtMsg" }.content)
        assertEquals(2, server.chatUp.chatUpsLeft(100003))
    }

    @Test
    fun greetingsAddedAndDeletedInTheSettingsReachTheServerAndTheOpenDialogUpToTheLimit() {
        server.loginAs("13800138000")
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The launcher fetches the start config, which puts the limit at 3.
        awaitMain { ConfigManager.instance.getJallaLixSetLimit() == 3 }
        // Clearing the queue means the null check at the end only sees activities started after
        // this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val settingsDialog = openDialog()
        awaitMain { settingsDialog.rows().size == 2 }
        tap(settingsDialog.findViewById<View>(R.id.settingsButton))
        assertEquals(listOf(false), results)
        val settings = openStarted(ChatupSettingsActivity::class.java)
        // A second dialog stays open while the settings change, to show that it refreshes.
        val open = openDialog()
        awaitMain { open.rows().size == 2 }

        settings.tap(R.id.addButton)
        val add = openStarted(AddChatupActivity::class.java)
        add.findViewById<EditText>(R.id.contentInput).setText("晚上好呀")
        add.tap(R.id.saveButton)
        // After saving, both the open dialog and the settings list hold a third row.
        awaitMain { open.rows().size == 3 && settings.findViewById<ViewGroup>(R.id.chatupList).childCount == 3 }
        assertEquals("晚上好呀", server.chatUp.greetings(100001)[2].chatContent)
        assertTrue(add.isFinishing)

        // A fourth is refused, by the screen and by the server.
        settings.tap(R.id.addButton)
        assertEquals("最多只能设置3条搭讪语哦~", ShadowToast.getTextOfLatestToast())
        // Opening the add screen directly skips the settings check, so the server's own refusal is
        // tested; a save button enabled again means the request has finished.
        val direct = open(AddChatupActivity::class.java)
        direct.findViewById<EditText>(R.id.contentInput).setText("多一条")
        direct.tap(R.id.saveButton)
        awaitMain { direct.findViewById<View>(R.id.saveButton).isEnabled }
        assertEquals("最多只能设置3条搭讪语哦~", ShadowToast.getTextOfLatestToast())
        assertEquals(3, server.chatUp.greetings(100001).size)

        tap(settings.findViewById<ViewGroup>(R.id.chatupList).getChildAt(0).findViewById(R.id.deleteButton))
        tapDialogButton(POSITIVE)
        awaitMain { open.rows().size == 2 }
        // Deleting the first greeting leaves ids 2 and 3, and the voice greeting moves to the top
        // as row 1.
        assertEquals(listOf(2, 3), server.chatUp.greetings(100001).map { it.jallaLixId })
        assertEquals("1 8’’ + 听听我的声音~ 发送", open.rows()[0])
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
