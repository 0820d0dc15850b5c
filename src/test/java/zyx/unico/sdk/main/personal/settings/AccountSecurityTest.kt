/*
 * Exercises the account security screen reached from home and settings. It covers logout with its
 * two dialogs, the refusal to log out during a call, binding a phone by SMS code, and changing a
 * bound phone in two verified stages. openAccountSecurity walks home, settings and account
 * security, and keeps the home activity in home so the logout test can check that it finishes.
 * CallState is global, so @After resets it to NONE before stopping the server; without that, the
 * in-call status set by one test would reach the next.
 */
package zyx.unico.sdk.main.personal.settings

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.call.CallState
import app.user.TokenManager
import com.hiquan.R
import org.junit.After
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
import standin.loginAsId
import standin.nextStarted
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.text
import zyx.unico.sdk.bean.T1v1StatusInfo
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity
import zyx.unico.sdk.main.personal.settings.main.AccountBindPhoneActivity
import zyx.unico.sdk.main.personal.settings.main.AccountSecurityActivity
import zyx.unico.sdk.main.personal.settings.main.AccountUpdateBindPhoneActivity
import zyx.unico.sdk.main.personal.settings.main.AccountUpdateBindPhoneValActivity
import zyx.unico.sdk.main.personal.settings.main.SettingsFunctionActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class AccountSecurityTest {
    private val server = startAppServer()

    @After
    fun stop() {
        CallState.setStatus(T1v1StatusInfo.NONE)
        server.stopWhenAnswered()
    }

    /**
     * Set only by openAccountSecurity, so it may be read only after that helper has run.
     */
    private lateinit var home: IndexActivity

    /** Home, settings, account security; waits until the phone row shows [phone]. */
    private fun openAccountSecurity(phone: String): AccountSecurityActivity {
        home = open(IndexActivity::class.java).also { it.tap(R.id.settingsEntry) }
        openStarted(SettingsFunctionActivity::class.java).tap(R.id.conSettingAccount)
        return openStarted(AccountSecurityActivity::class.java).also { page -> awaitMain { page.text(R.id.phoneText) == phone } }
    }

    /** Taps the logout row and confirms in both dialogs. */
    private fun AccountSecurityActivity.confirmLogout() {
        tap(R.id.conSettingAccountLogOut)
        tap(latestDialog()!!.findViewById<View>(R.id.txtLogoutTipSure))
        tap(latestDialog()!!.findViewById<View>(R.id.txtLogoutSecondTipCancel))
    }

    /**
     * Replaces the whole text in one call; no key events are sent.
     */
    private fun EditText.type(text: String) = setText(text)

    @Test
    fun logoutTakesTwoConfirmationsThenLeavesOnlyTheLoginChoice() {
        server.loginAs("13800138000")
        val token = TokenManager.getToken()
        val page = openAccountSecurity("138****8000")
        page.tap(R.id.conSettingAccountLogOut)
        // Cancelling the first dialog closes it without opening the second one.
        tap(latestDialog()!!.findViewById<View>(R.id.txtLogoutTipCancel))
        assertNull(latestDialog())
        page.confirmLogout()
        awaitMain { page.isFinishing }
        assertEquals("", TokenManager.getToken())
        // The server ends the session too, so the old token no longer maps to any user.
        assertNull(server.userOfToken(token))
        // the home goes too, and the launcher opens on a cleared task: the settings hub below is gone, back leaves the app
        assertTrue(home.isFinishing)
        val launcher = nextStarted(LauncherActivity::class.java)
        // With both flags the launcher starts in a new task and clears the old one, which removes
        // the settings hub from back navigation.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, launcher.flags)
        // Opening the launcher with that intent while logged out leads straight to the login
        // choice screen.
        open(LauncherActivity::class.java, launcher)
        nextStarted(LoginTypesActivity::class.java)
    }

    @Test
    fun logoutIsRefusedDuringACall() {
        server.loginAs("13800138000")
        // With this status the confirmed logout is refused with a toast, the token stays and the
        // page stays open.
        CallState.setStatus(T1v1StatusInfo(status = 1))
        val page = openAccountSecurity("138****8000")
        page.confirmLogout()
        assertEquals("您正在通话中...", ShadowToast.getTextOfLatestToast())
        assertTrue(TokenManager.getToken().isNotEmpty())
        assertFalse(page.isFinishing)
    }

    @Test
    fun bindAPhoneWithItsSmsCode() {
        // Member 100004 has no phone, so the row reads 未绑定.
        server.loginAsId(100004)
        val security = openAccountSecurity("未绑定")
        security.tap(R.id.conSettingAccountBind)
        val bind = openStarted(AccountBindPhoneActivity::class.java)
        // The get-code button stays disabled until a phone number has been entered.
        assertFalse(bind.findViewById<View>(R.id.tvGetCode).isEnabled)
        bind.findViewById<EditText>(R.id.phoneEdit).type("13600136000")
        bind.tap(R.id.tvGetCode)
        // A countdown of 59s shows that the code request went out and the timer started.
        awaitMain { bind.text(R.id.countdownText) == "59s" }
        val code = server.smsCode("13600136000")!!
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        bind.findViewById<EditText>(R.id.codeEdit).type(if (code == "000000") "111111" else "000000")
        bind.tap(R.id.confirm)
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // A wrong code changes nothing: the phone stays empty on the server.
        assertEquals("", server.user(100004).phone)

        bind.findViewById<EditText>(R.id.codeEdit).type(code)
        bind.tap(R.id.confirm)
        awaitMain { bind.isFinishing }
        assertEquals("13600136000", server.user(100004).phone)
        // The security page updates on its own after the bind screen closes, showing 13600136000
        // as 136****6000.
        awaitMain { security.text(R.id.phoneText) == "136****6000" }
    }

    @Test
    fun theBoundPhoneScreenLeadsToTheChange() {
        server.loginAs("13800138000")
        val page = open(AccountUpdateBindPhoneActivity::class.java)
        awaitMain { page.text(R.id.txtCurrentPhone) == "已绑定手机号码：138****8000" }
        page.tap(R.id.txtSettingUpdatePhoneSure)
        // The full, unmasked number is handed on in the bind_phone extra.
        assertEquals("13800138000", nextStarted(AccountUpdateBindPhoneValActivity::class.java).getStringExtra("bind_phone"))
    }

    @Test
    fun changeTheBoundPhoneAfterConfirmingTheOldOne() {
        server.loginAs("13800138000")
        openAccountSecurity("138****8000").tap(R.id.conSettingAccountBind)
        // With a phone already bound, the bind row first asks in an AlertDialog titled 是否更换手机号
        // instead of opening the bind screen.
        assertEquals("是否更换手机号", latestDialog()!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        tapDialogButton(POSITIVE)
        val change = openStarted(AccountUpdateBindPhoneValActivity::class.java)
        val phone = change.findViewById<EditText>(R.id.etPhone)
        assertEquals("138****8000", phone.text.toString())
        // Stage one verifies the old number, which is shown masked in a disabled field.
        assertFalse(phone.isEnabled)
        change.tap(R.id.tvGetCode)
        awaitMain { server.smsCode("13800138000") != null }
        change.findViewById<EditText>(R.id.etCode).type(server.smsCode("13800138000")!!)
        change.tap(R.id.confirm)
        // The title change marks stage two. The same field is then enabled for the new number.
        awaitMain { change.text(R.id.tvTitle) == "绑定新的手机号" }
        assertTrue(phone.isEnabled)

        phone.type("13500135000")
        change.tap(R.id.tvGetCode)
        awaitMain { server.smsCode("13500135000") != null }
        change.findViewById<EditText>(R.id.etCode).type(server.smsCode("13500135000")!!)
        change.tap(R.id.confirm)
        awaitMain { change.isFinishing }
        // Only after the new number's code is confirmed does the server store it.
        assertEquals("13500135000", server.user(100001).phone)
    }
}
