/*
 * Covers the settings hub and the screens it leads to: each row's target, cache clearing, logout,
 * turning on teen mode and the protocol pages. openSettings logs in, passes the home screen and
 * taps the settings entry, so tests that use it start from a logged-in hub. The teen-mode and
 * protocol tests open their screens directly instead. Started activities are read with
 * nextStarted, and server answers are waited on with awaitMain.
 */
package zyx.unico.sdk.main.personal.settings

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.user.TokenManager
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.openHomePastOffer
import standin.openStarted
import standin.startAppServer
import standin.tapDialogButton
import standin.tap
import standin.text
import zyx.unico.sdk.main.WebJSActivity
import zyx.unico.sdk.main.home.TeensSetPwdActivity
import zyx.unico.sdk.main.personal.settings.main.AccountSecurityActivity
import zyx.unico.sdk.main.personal.settings.main.AntiHarassmentActivity
import zyx.unico.sdk.main.personal.settings.main.PermissionManagerActivity
import zyx.unico.sdk.main.personal.settings.main.SettingsFunctionActivity
import zyx.unico.sdk.main.personal.settings.main.UserProtocolActivity
import zyx.unico.sdk.main.personal.settings.pullblack.BlockFunction2ListActivity
import java.io.File
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class SettingsHubTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    private fun openSettings(): SettingsFunctionActivity {
        server.loginAs("13800138000")
        openHomePastOffer().tap(R.id.settingsEntry)
        return openStarted(SettingsFunctionActivity::class.java)
    }

    @Test
    fun theRowsOpenTheirScreens() {
        val settings = openSettings()
        assertEquals("版本号：1.0.0", settings.text(R.id.tvVersion))
        // Each row is tapped in turn, and the next started activity must be that row's screen.
        mapOf(
            R.id.conSettingFangSaoRao to AntiHarassmentActivity::class.java, R.id.conSettingUserXieYi to UserProtocolActivity::class.java,
            R.id.conSettingBlackList to BlockFunction2ListActivity::class.java, R.id.conSettingAccount to AccountSecurityActivity::class.java,
            R.id.conSettingPermission to PermissionManagerActivity::class.java, R.id.conSettingTeens to TeensSetPwdActivity::class.java
        ).forEach { (row, screen) -> settings.tap(row); nextStarted(screen) }
        // The version check asks the server, so the toast is waited on.
        settings.tap(R.id.conSettingVersionUpdate)
        awaitMain { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
    }

    @Test
    fun clearingTheCacheEmptiesItAndShowsItIsDone() {
        // 2048 bytes are written, which the hub shows as 2.0KB, that is 2048 / 1024 with one
        // decimal.
        File(RuntimeEnvironment.getApplication().cacheDir, "image.bin").writeBytes(ByteArray(2048))
        val settings = openSettings()
        assertEquals("2.0KB", settings.text(R.id.tvCacheSize))
        settings.tap(R.id.conSettingClear)
        // The files are gone at once, but the progress stays visible until clock time passes.
        assertEquals(0, RuntimeEnvironment.getApplication().cacheDir.listFiles()!!.size)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.progressCache).visibility)
        // Moves Robolectric's clock on by one second so the delayed switch to the cleared icon can
        // run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        awaitMain { settings.findViewById<View>(R.id.iconCleared).isShown }
        assertFalse(settings.findViewById<View>(R.id.progressCache).isShown)
    }

    @Test
    fun logoutAsksThenClearsTheToken() {
        val settings = openSettings()
        settings.tap(R.id.txtSettingExit)
        assertEquals("确定要退出登录吗？", dialogMessage())
        // Confirming clears the token to an empty string and closes the hub.
        tapDialogButton(POSITIVE)
        assertEquals("", TokenManager.getToken())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun teenModeIsTurnedOnWithAPassword() {
        server.loginAs("13800138000")
        // Mode 1 opens the screen that sets a password to turn teen mode on.
        val teens = open(TeensSetPwdActivity::class.java, Intent().putExtra("mode", 1))
        teens.findViewById<EditText>(R.id.pwdEdit).setText("123")
        // Three digits leave confirm disabled. The four-digit password below is accepted and
        // stored on the server.
        assertFalse(teens.findViewById<View>(R.id.confirm).isEnabled)
        teens.findViewById<EditText>(R.id.pwdEdit).setText("1234")
        teens.tap(R.id.confirm)
        awaitMain { teens.isFinishing }
        assertEquals("1234", server.user(100001).teensPassword)
        assertEquals("青少年模式已开启", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theProtocolRowsOpenTheirPages() {
        val protocol = open(UserProtocolActivity::class.java)
        protocol.tap(R.id.conSettingProtocolRegister)
        nextStarted(WebJSActivity::class.java).let {
            // Page URLs are built on the running server's base URL followed by the page path.
            assertEquals(server.url() + "page/convention", it.getStringExtra("url"))
            assertEquals("社区公约", it.getStringExtra("title"))
        }
        protocol.tap(R.id.conSettingProtocolPrivate)
        nextStarted(WebJSActivity::class.java).let {
            assertEquals(server.url() + "page/privacy", it.getStringExtra("url"))
            assertEquals("隐私政策", it.getStringExtra("title"))
        }
    }
}
