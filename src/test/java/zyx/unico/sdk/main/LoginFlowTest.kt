/*
 * Drives the phone-number login under Robolectric against a server started by startAppServer. The
 * launcher starts the login choice, the SMS screen asks the server for a code, and entering that
 * code stores a token in TokenManager and starts the home screen. Robolectric only records the
 * intents an activity starts, so each test builds every next screen itself from the intent the
 * previous one recorded. Taps move the clock a second first, so debounced clicks still count.
 * awaitMain is given a condition before any assertion on something the server answers. The tests
 * also cover the agreement gate, a wrong code, an account in deletion, recreation, logout and a
 * second member's blacklist.
 */
package zyx.unico.sdk.main

import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.user.TokenManager
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import pa.login.RuleDialogLauncher
import androidx.recyclerview.widget.RecyclerView
import standin.POSITIVE
import standin.awaitMain
import standin.nextStarted
import standin.open
import standin.openStarted
import standin.tap
import standin.tapDialogButton
import standin.text
import standin.visibleTexts
import zyx.unico.sdk.main.personal.settings.main.AccountSecurityActivity
import zyx.unico.sdk.main.personal.settings.main.SettingsFunctionActivity
import zyx.unico.sdk.main.personal.settings.pullblack.BlockFunction2ListActivity
import standin.startAppServer
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginRegisterPhoneActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own server, and
     * stop() shuts it down once it has answered.
     */
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Takes the most recently recorded started intent and removes it, so a later call sees an
     * earlier one; it returns null when nothing is recorded.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /**
     * With no token stored, the launcher must start the login choice. The choice screen is then
     * built from that recorded intent. The optional launch intent lets the logout test relaunch
     * with the intent the app itself sent.
     */
    private fun openLoginTypes(launch: Intent? = null): LoginTypesActivity {
        Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()
        val next = nextStarted()
        assertEquals(LoginTypesActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(LoginTypesActivity::class.java, next).setup().get()
    }

    /**
     * Taps the SMS option and builds the screen it starts, then lets that screen's first calls
     * answer before returning.
     */
    private fun openLogin(launch: Intent? = null): LoginRegisterPhoneActivity {
        openLoginTypes(launch).findViewById<View>(R.id.smsLogin).performClick()
        val next = nextStarted()
        assertEquals(LoginRegisterPhoneActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(LoginRegisterPhoneActivity::class.java, next).setup().get().also { awaitMain { true } }
    }

    /**
     * Moves the clock a second before each click, so a debounce never swallows it. Unlike
     * standin.tap it does not wait afterwards, so callers wait for what they need.
     */
    private fun LoginRegisterPhoneActivity.tap(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    private fun LoginRegisterPhoneActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types the phone, ticks the agreement if asked and requests a code; returns the code the server sent. */
    private fun LoginRegisterPhoneActivity.requestCode(phone: String, agree: Boolean = true): String? {
        findViewById<EditText>(R.id.etPhone).setText(phone)
        if (agree) tap(R.id.agreeLayout)
        tap(R.id.confirm)
        awaitMain { server.smsCode(phone) != null || !agree }
        awaitMain { text(R.id.confirm) == "登录" || !agree }
        return server.smsCode(phone)
    }

    private fun LoginRegisterPhoneActivity.enterCode(code: String) {
        findViewById<EditText>(R.id.etCode).setText(code)
        tap(R.id.confirm)
    }

    @Test
    fun startWithoutTokenShowsSmsLogin() {
        val login = openLogin()
        assertEquals("短信登录", login.text(R.id.tvTitle))
        assertEquals("获取短信验证码", login.text(R.id.confirm))
        assertFalse(login.findViewById<View>(R.id.confirm).isEnabled)
    }

    @Test
    fun theAgreementLinksOpenTheirPagesFromTheServer() {
        val login = openLogin()
        // agree4 is checked by building the page and reading the URL its web view loaded. agree2
        // is checked only by the url extra of its intent.
        login.tap(R.id.agree4)
        val page = Robolectric.buildActivity(WebJSActivity::class.java, nextStarted()).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(server.url() + "page/privacy", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        login.tap(R.id.agree2)
        assertEquals(server.url() + "page/convention", nextStarted().getStringExtra("url"))
    }

    @Test
    fun aCallStillRunningWhenTheScreenClosesIsDropped() {
        // Built straight from an explicit intent rather than through the launcher, so only this
        // screen's own requests are in play.
        val controller = Robolectric.buildActivity(LoginRegisterPhoneActivity::class.java, Intent(app, LoginRegisterPhoneActivity::class.java)).setup()
        awaitMain { true }
        val login = controller.get()
        login.findViewById<EditText>(R.id.etPhone).setText("13800138000")
        login.tap(R.id.agreeLayout)
        login.tap(R.id.confirm)
        // The screen is torn down while the code request is still running. The sleep gives the
        // server time to answer and awaitMain delivers any answer, after which no toast may have
        // appeared.
        controller.pause().stop().destroy()
        Thread.sleep(300)
        awaitMain { true }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun smsLoginOpensHomeAndTheNextStartGoesHome() {
        val login = openLogin()
        val code = login.requestCode("13800138000")!!
        // Once the code is sent, the number is shown grouped 3-4-4, so 13800138000 reads 138 0013
        // 8000.
        assertEquals("138 0013 8000", login.text(R.id.etPhone))
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // Right after the code is sent, the resend countdown starts at 59 seconds.
        assertEquals("重新发送(59s)", login.text(R.id.tvResend))
        login.enterCode(code)
        awaitMain { TokenManager.getToken().isNotEmpty() }
        // The stored token must belong to member 100001, the member seeded with this phone.
        assertEquals(100001, server.userOfToken(TokenManager.getToken()).id)

        val home = nextStarted()
        assertEquals(IndexActivity::class.java.name, home.component!!.className)
        val index = Robolectric.buildActivity(IndexActivity::class.java, home).setup().get()
        assertEquals("小鹿", index.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("ID: 100001", index.findViewById<TextView>(R.id.userId).text.toString())

        // A second launch, with the token now stored, goes straight to the home screen instead of
        // the login choice.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        assertEquals(IndexActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun afterTheResendCountdownACodeTypedStillEnablesLogin() {
        val login = openLogin()
        login.requestCode("13800138000")
        val getCode = login.findViewById<View>(R.id.tvGetCode)
        // waits, a second of clock at a time, until the countdown has ended and the button shows again
        repeat(90) { if (getCode.visibility != View.VISIBLE) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(View.VISIBLE, getCode.visibility)
        login.findViewById<EditText>(R.id.etCode).setText("123456")
        assertTrue(login.findViewById<View>(R.id.confirm).isEnabled)
    }

    @Test
    fun aRecreatedScreenKeepsTheNumberTheSentCodeAndTheCountdown() {
        openLoginTypes().findViewById<View>(R.id.smsLogin).performClick()
        val controller = Robolectric.buildActivity(LoginRegisterPhoneActivity::class.java, nextStarted()).setup()
        awaitMain { true }
        controller.get().requestCode("13800138000")
        // Recreating the activity must keep the formatted number, the login label and the running
        // countdown.
        controller.recreate()
        awaitMain { true }
        assertEquals(listOf("138 0013 8000", "登录", "重新发送(59s)"), listOf(R.id.etPhone, R.id.confirm, R.id.tvResend).map { controller.get().text(it) })
    }

    @Test
    fun withoutTheAgreementNoCodeIsSent() {
        val login = openLogin()
        // With agree false no code is requested, so the server holds none for the phone, the toast
        // asks for the agreement and the button keeps its first label.
        assertNull(login.requestCode("13800138000", agree = false))
        assertEquals("请先阅读并同意社区公约和隐私政策", ShadowToast.getTextOfLatestToast())
        assertEquals("获取短信验证码", login.text(R.id.confirm))
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndLogsNobodyIn() {
        val login = openLogin()
        val code = login.requestCode("13800138000")!!
        // Picks a code that always differs from the one sent: 000000, unless that was the sent
        // code, in which case 111111.
        login.enterCode(if (code == "000000") "111111" else "000000")
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // After the error no token is stored, the loading view is gone and the button can be
        // tapped again.
        assertEquals("", TokenManager.getToken())
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading).visibility)
        assertTrue(login.findViewById<View>(R.id.confirm).isEnabled)
    }

    @Test
    fun anAccountInDeletionAsksToConfirmThenLogsInWithAccreditTypeOne() {
        val login = openLogin()
        login.enterCode(login.requestCode("13900139000")!!)
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("该账号正处于注销冷静期，继续登录将撤销注销申请", shadowOf(dialog).let { dialog.findViewById<TextView>(android.R.id.message)!!.text.toString() })
        // The dialog comes before any token is stored; only the positive button goes on with the
        // login.
        assertEquals("", TokenManager.getToken())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { TokenManager.getToken().isNotEmpty() }
        // Confirming clears the member's frozen flag on the server before the home screen starts.
        assertFalse(server.user("13900139000").frozen)
        assertEquals(IndexActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun oneKeyLoginIsUnavailableSoSmsLoginOpens() {
        openLoginTypes().findViewById<View>(R.id.oneKeyLogin).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // One-key login is unavailable here, so the app shows this toast and starts the SMS screen
        // instead.
        assertEquals("本机号码一键登录不可用，请使用短信登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginRegisterPhoneActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun theRuleDialogShowsItsTextOnTheTopScreen() {
        val top = openLoginTypes()
        RuleDialogLauncher.post("账号因违规被限制登录")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog opens over the topmost activity. Its context wraps that activity, which is
        // why the check unwraps it through baseContext.
        assertSame(top, (dialog.context as ContextWrapper).baseContext)
        assertEquals("账号因违规被限制登录", dialog.findViewById<TextView>(R.id.txtLogoutAlertTipContent).text.toString())
    }

    @Test
    fun logoutFromTheHubReturnsToTheLoginChoiceAndTheNextMemberActsAsThemselves() {
        // Seeds the second member's blacklist with 100004 before anyone logs in, so that list has
        // one row to remove later.
        server.user("13300133000").blacklist.add(100004)
        val first = openLogin()
        first.enterCode(first.requestCode("13800138000")!!)
        awaitMain { TokenManager.getToken().isNotEmpty() }
        val home = open(IndexActivity::class.java, nextStarted(IndexActivity::class.java))
        home.tap(R.id.settingsEntry)
        val settings = openStarted(SettingsFunctionActivity::class.java)
        settings.tap(R.id.conSettingAccount)
        // The account screen must show the first member's masked phone before logout, which shows
        // it loaded under the first token.
        openStarted(AccountSecurityActivity::class.java).also { awaitMain { it.text(R.id.phoneText) == "138****8000" } }
        settings.tap(R.id.txtSettingExit)
        tapDialogButton(POSITIVE)
        // Confirming the exit finishes the home screen and starts the launcher again.
        assertTrue(home.isFinishing)

        // Relaunches with the intent the logout started, so the second login begins as the app
        // itself would begin it.
        val second = openLogin(nextStarted(LauncherActivity::class.java))
        second.enterCode(second.requestCode("13300133000")!!)
        awaitMain { TokenManager.getToken().isNotEmpty() }
        open(IndexActivity::class.java, nextStarted(IndexActivity::class.java)).tap(R.id.settingsEntry)
        openStarted(SettingsFunctionActivity::class.java).tap(R.id.conSettingBlackList)
        val list = openStarted(BlockFunction2ListActivity::class.java).findViewById<RecyclerView>(R.id.recycler)
        // Waits until the seeded blacklisted member's name appears, then removes the first row.
        awaitMain { visibleTexts(list).contains("阿木") }
        tap(list.getChildAt(0).findViewById(R.id.remove))
        tapDialogButton(POSITIVE)
        // After removal, the empty-list message is the only text left, and the server's list is
        // empty too.
        awaitMain { visibleTexts(list) == listOf("黑名单里还没有人") }
        assertEquals(emptyList<Int>(), server.user("13300133000").blacklist)
    }
}
