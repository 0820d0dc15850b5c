/*
 * Tests the debug dialog for switching the API address: how it opens from the login title, and
 * that saving a custom address logs out, restarts through the launcher and sends later requests to
 * the new address. switchDialog idles the main looper before looking the fragment up by tag.
 * Showing a fragment is committed on the looper, so it would not be found before that. A second
 * ApiServer serves the new address and is stopped in finally so it cannot outlive the test.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.api.AccountManager
import app.api.ApiCallback
import app.user.TokenManager
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import standin.ApiServer
import standin.awaitMain
import standin.startAppServer
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginRegisterPhoneActivity
import zyx.unico.sdk.tools.Util
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class SwitchEnvironmentDialogFragmentTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * An IndexActivity taken through setup, used only to host the dialog.
     */
    private fun host() = Robolectric.buildActivity(IndexActivity::class.java).setup().get()

    private fun FragmentActivity.switchDialog(): SwitchEnvironmentDialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("SwitchEnvironmentDialogFragment") as SwitchEnvironmentDialogFragment?
    }

    @Test
    fun fiveTapsOnTheLoginTitleOpenTheSwitchInADebuggableBuild() {
        val login = Robolectric.buildActivity(LoginRegisterPhoneActivity::class.java).setup().get()
        val fragment = login.supportFragmentManager.findFragmentById(R.id.frame)!!
        val title = login.findViewById<View>(R.id.tvTitle)
        // Idles the main looper first, for the same reason as the member extension above, then
        // looks in the login fragment's child manager.
        fun switchDialog() = fragment.childFragmentManager.also { shadowOf(Looper.getMainLooper()).idle() }.findFragmentByTag("SwitchEnvironmentDialogFragment")
        // Five taps open nothing while the build is not debuggable.
        repeat(5) { title.performClick() }
        assertNull(switchDialog())
        // Sets the debuggable flag at runtime. The earlier taps do not count afterwards: four more
        // open nothing, and the fifth opens the dialog.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        repeat(4) { title.performClick() }
        assertNull(switchDialog())
        title.performClick()
        assertNotNull(switchDialog())
    }

    @Test
    fun aCustomAddressIsSavedAndTheNextRequestGoesThere() {
        val other = ApiServer.start()
        try {
            TokenManager.saveToken("session")
            val host = host()
            SwitchEnvironmentDialogFragment.create().show(host.supportFragmentManager)
            val custom = host.switchDialog()!!.requireBinding().tvCus
            assertEquals(Util.getColor(R.color.colorFFA128), custom.currentTextColor)
            custom.performClick()
            val pop = ShadowDialog.getLatestDialog() as AlertDialog
            val input = pop.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
            assertEquals("http://0.0.0.0:8080/", input.text.toString())
            input.setText(other.url())
            pop.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Saving the address clears the token at once.
            assertEquals("", TokenManager.getToken())

            // The restart comes one second later: the launcher is started with
            // FLAG_ACTIVITY_NEW_TASK and the process is marked killed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val restart = shadowOf(app).nextStartedActivity
            assertEquals(LauncherActivity::class.java.name, restart.component!!.className)
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))

            // A request made after the switch reaches the second server, and the first server gets
            // no code for the number.
            AccountManager.getInstance().sendSmsCode("13800138000", "86", 2, ApiCallback())
            awaitMain { other.smsCode("13800138000") != null }
            assertNull(server.smsCode("13800138000"))
        } finally {
            other.stop()
        }
    }
}
