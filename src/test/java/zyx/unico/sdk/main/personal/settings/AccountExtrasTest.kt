/*
 * Drives the screens for binding an inviter, real-name verification and the blacklist under
 * Robolectric against the server from startAppServer. It checks both what each screen shows and
 * what the server records for member 100001, the account behind 13800138000 in these asserts. Each
 * test logs in first, then opens its screen either with open or through a tap followed by
 * openStarted. awaitMain waits for server answers before each assert, and the server is stopped
 * after every test through stopWhenAnswered.
 */
package zyx.unico.sdk.main.personal.settings

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.After
import app.user.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.latestDialog
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.openHomePastOffer
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.text
import standin.visibleTexts
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.personal.settings.main.MineBindGuildActivity
import zyx.unico.sdk.main.personal.settings.pullblack.BlockFunction2ListActivity
import zyx.unico.sdk.main.personal.verify.RealNameAuthActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class AccountExtrasTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * server.
     */
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun bindAnInviteCodeAfterSeeingTheInviter() {
        server.loginAs("13800138000")
        openHomePastOffer().tap(R.id.bindGuildEntry)
        val page = openStarted(MineBindGuildActivity::class.java)
        // The empty layout appears only once the screen's first load has finished. Tapping confirm
        // with an empty field must then open no dialog at all.
        awaitMain { page.findViewById<View>(R.id.emptyLayout).isShown }
        page.tap(R.id.txtMineBindGuildConfirm)
        assertNull(latestDialog())

        // The space is typed on purpose: the next assert shows the field drops it, so the code
        // sent is AJ8002.
        page.findViewById<EditText>(R.id.etMineBindGuildContent).setText("AJ 8002")
        assertEquals("AJ8002", page.text(R.id.etMineBindGuildContent))
        page.tap(R.id.txtMineBindGuildConfirm)
        // The confirmation dialog appears only after the server answers the code lookup, so the
        // test waits until its message view exists.
        awaitMain { latestDialog()?.findViewById<View>(android.R.id.message) != null }
        assertEquals("邀请人昵称:阿杰\n邀请人ID:8000002", dialogMessage())
        // Seeing the inviter does not bind yet: inviterId stays 0 until the positive button is
        // tapped.
        assertEquals(0, server.user(100001).inviterId)
        tapDialogButton(POSITIVE)
        awaitMain { page.findViewById<View>(R.id.inviteLayout).isShown }
        // The code resolves to member 100002. The same nickname and ID text then moves from the
        // dialog to the page's invite info.
        assertEquals(100002, server.user(100001).inviterId)
        assertEquals("邀请人昵称:阿杰\n邀请人ID:8000002", page.text(R.id.inviteInfo))
    }

    @Test
    fun realNameCheckRefusesABadIdThenPasses() {
        server.loginAs("13800138000")
        val page = open(RealNameAuthActivity::class.java)
        // The counter comes from the server, so it is waited on; it starts at five attempts for
        // today.
        awaitMain { page.text(R.id.remainingCount) == "今日剩余认证次数：5次" }
        page.findViewById<EditText>(R.id.editNickname).setText("张三")
        page.findViewById<EditText>(R.id.editIdCard).setText("110105194912310021")
        page.tap(R.id.confirm)
        // This number is refused on the device. The toast is there without waiting, and nothing
        // reaches the server, so idCard stays null.
        assertEquals("身份证号码有误，请检查后重新输入", ShadowToast.getTextOfLatestToast())
        assertNull(server.user(100001).idCard)

        // Spaces are stripped, as the next assert shows, and a trailing X is accepted.
        page.findViewById<EditText>(R.id.editIdCard).setText("110105 19491231 002X")
        assertEquals("11010519491231002X", page.text(R.id.editIdCard))
        page.tap(R.id.confirm)
        awaitMain { page.isFinishing }
        assertEquals("张三", server.user(100001).realName)
        // The successful check uses one attempt, 5 down to 4. The locally refused number did not
        // count.
        assertEquals(4, server.user(100001).verifyLeft)
    }

    @Test
    fun loggingOutClosesTheRealNameCheck() {
        server.loginAs("13800138000")
        val page = open(RealNameAuthActivity::class.java)
        // Back is swallowed on this screen. Only the logout button closes it, after the token has
        // become an empty string.
        page.onBackPressed()
        assertFalse(page.isFinishing)
        page.tap(R.id.logout)
        assertEquals("", TokenManager.getToken())
        assertTrue(page.isFinishing)
    }

    @Test
    fun theBlacklistShowsTheServersListAndRemovesAMember() {
        server.loginAs("13800138000")
        val page = open(BlockFunction2ListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        // Two rows mean the server's blacklist has loaded. drop(1) skips the toolbar's first
        // visible text, so only the title is compared.
        awaitMain { list.childCount == 2 }
        assertEquals(listOf("黑名单"), visibleTexts(page.findViewById(R.id.toolbar)).drop(1))
        assertEquals(listOf("糖糖", "ID: 8000003", "移除", "阿杰", "ID: 8000002", "移除"), visibleTexts(list))
        // Tapping the first row's avatar opens that member's profile, with the id passed as the
        // int extra memberId.
        tap(list.getChildAt(0).findViewById(R.id.avatar))
        assertEquals(100003, nextStarted(UserInfoActivity::class.java).getIntExtra("memberId", 0))

        tap(list.getChildAt(0).findViewById(R.id.remove))
        assertEquals("确定将该用户移出黑名单吗？", dialogMessage())
        tapDialogButton(POSITIVE)
        // After the removal is confirmed, one row is left. The server's list for 100001 keeps only
        // 100002.
        awaitMain { list.childCount == 1 }
        assertEquals(listOf("阿杰", "ID: 8000002", "移除"), visibleTexts(list))
        assertEquals(listOf(100002), server.user(100001).blacklist)
    }
}
