/*
 * Drives the conversation list's system-notice and quick-match rows under Robolectric against a
 * local app server, checking what the rows show and where a tap leads. The fields are created in
 * order for every test instance: the server starts, one member logs in, and only then does
 * IndexActivity open, so the host loads with that login. The system row is checked in two hosts:
 * reached from the message tab it starts SysMsgListActivity, while a row bound with the "dialog"
 * tag opens SysMsgListDialogFragment inside the host. stop() shuts the server down after every
 * test.
 */
package zyx.unico.sdk.main.letter.conversationlist

import android.view.View
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.awaitMain
import standin.loginAs
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.visibleTexts
import zyx.unico.sdk.bean.LastMessageBean
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.home.beautygirl.BeautyGirlActivity
import zyx.unico.sdk.main.letter.conversationlist.system.LetterQuickMatchMessageView
import zyx.unico.sdk.main.letter.conversationlist.system.LetterSystemMessageView
import zyx.unico.sdk.main.letter.conversationlist.system.SysMsgListActivity
import zyx.unico.sdk.main.letter.conversationlist.system.SysMsgListDialogFragment
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class SysMsgListTest {
    private val server = startAppServer()
    private val me = server.loginAs("13800138000")
    private val host = open(IndexActivity::class.java)
    /**
     * Expected notice titles, newest first; the notice list shows three texts per notice, so the
     * titles sit at every third position.
     */
    private val titles = listOf("头像审核通过", "文明聊天公约", "欢迎加入")

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Builds a system row outside the message tab, bound to one unread notice, and makes it the
     * host's whole content; the tag passed to bind decides what a tap opens.
     */
    private fun systemRow(tag: String) = LetterSystemMessageView(host).also {
        it.bind(LastMessageBean(msgTitle = "头像审核通过", releaseTime = System.currentTimeMillis(), isRead = 0), tag)
        host.setContentView(it)
    }

    @Test
    fun theSystemRowOpensTheServersNoticesAndReadsThem() {
        tap(host.findViewById(R.id.messageEntry))
        lateinit var row: LetterSystemMessageView
        // The row exists only once the message tab has loaded, so it is captured inside the poll,
        // which ends when the row shows the newest notice's title.
        awaitMain { host.findViewById<LetterSystemMessageView>(R.id.systemMessage)?.also { row = it }?.binding?.lastMessage?.text == titles[0] }
        assertEquals(View.VISIBLE, row.binding.rcDot.visibility)
        assertEquals(titles.size, server.sysMsg.unread(me.id)) // the row's fetch reads none
        assertEquals(listOf("系统消息", "官方"), visibleTexts(row).take(2))
        tap(row.binding.content)
        val list = openStarted(SysMsgListActivity::class.java)
        // Opening the list marks the notices read on the server; 9 visible texts means 3 notices
        // times 3 texts each.
        awaitMain { server.sysMsg.unread(me.id) == 0 && visibleTexts(list.findViewById(R.id.frame)).size == 9 }
        val texts = visibleTexts(list.findViewById(R.id.frame))
        assertEquals(titles, texts.filterIndexed { i, _ -> i % 3 == 0 })
        // Index 1 is taken because the title bar shows another text before the screen title.
        assertEquals("系统消息", visibleTexts(list.findViewById(R.id.titleBar))[1])
    }

    @Test
    fun inTheDialogTheRowOpensTheSheetAndBackClosesIt() {
        tap(systemRow("dialog").binding.content)
        val sheet = host.supportFragmentManager.fragments.filterIsInstance<SysMsgListDialogFragment>().single()
        awaitMain { visibleTexts(sheet.requireView().findViewById(R.id.frame)).size == 9 }
        tap(sheet.requireView().findViewById(R.id.back))
        assertTrue(host.supportFragmentManager.fragments.none { it is SysMsgListDialogFragment })
    }

    @Test
    fun theQuickMatchRowOpensTheGirlsPageWhichItThenDates() {
        val row = LetterQuickMatchMessageView(host).also { host.setContentView(it) }
        // The time text depends on the clock, so it is dropped before comparing the two fixed
        // labels.
        assertEquals(listOf("心动女生", "邂逅心仪的她"), visibleTexts(row).filter { it != row.binding.time.text })
        tap(row.binding.content)
        openStarted(BeautyGirlActivity::class.java)
        // Opening the girls' page stores a timestamp under beautyGirlOpenTs; the test only checks
        // that it is a positive number.
        assertTrue(zyx.unico.sdk.tools.Util.getString("beautyGirlOpenTs")!!.toLong() > 0)
    }
}
