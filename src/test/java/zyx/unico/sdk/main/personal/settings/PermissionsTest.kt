/*
 * Checks the permission overview screen and PermissionUtil's request flow, which starts
 * RequestPermissionActivity and reports its result through a callback. That callback writes into
 * answer, which stays null until the flow answers; no server is used. request builds the request
 * screen with Robolectric from the intent recorded as started. The tests then call
 * onRequestPermissionsResult directly to give the system's reply.
 */
package zyx.unico.sdk.main.personal.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.Settings
import com.hiquan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import standin.NEGATIVE
import standin.POSITIVE
import standin.latestDialog
import standin.dialogMessage
import standin.nextStarted
import standin.open
import standin.tapDialogButton
import standin.text
import zyx.unico.sdk.basic.PermissionUtil
import zyx.unico.sdk.basic.RequestPermissionActivity
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.settings.main.PermissionManagerActivity

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until the callback runs, so assertNull shows that no answer has been given yet.
     */
    private var answer: Boolean? = null

    /** Asks for [permissions] from the home, as a screen would, and opens the request screen. */
    private fun request(vararg permissions: String): RequestPermissionActivity {
        PermissionUtil.request(open(IndexActivity::class.java).lifecycle, arrayOf(*permissions)) { answer = it }
        // setup() takes the screen through create, start and resume, and by then it has asked for
        // the permissions, as the next test reads from its shadow.
        return Robolectric.buildActivity(RequestPermissionActivity::class.java, nextStarted(RequestPermissionActivity::class.java)).setup().get()
    }

    @Test
    fun theScreenShowsEachPermissionsState() {
        // Camera and audio are granted and battery optimisation is ignored, so rows one, three and
        // five read 已开启 and the others read 未开启.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        val page = open(PermissionManagerActivity::class.java)
        assertEquals(listOf("已开启", "未开启", "已开启", "未开启", "已开启"),
            listOf(R.id.cameraStatus, R.id.photoStatus, R.id.voiceStatus, R.id.positionStatus, R.id.systemStatus).map { page.text(it) })
        assertEquals("允许Hiquan访问您的相机信息", page.text(R.id.cameraDesc))
        standin.tap(page.findViewById(R.id.conSettingPermissionPhoto))
        // The photo row asks for nothing in place; it opens the app's details page in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aGrantAnswersTrue() {
        val screen = request(Manifest.permission.CAMERA)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is also recorded in the shadow, so the system's permission state agrees with
        // the result handed in.
        screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, answer)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDenialAsksAgainAndCancelAnswersFalse() {
        val both = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val screen = request(*both)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Audio is denied but may be explained, so the screen shows a rationale dialog with a 去授权
        // button instead of answering.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        screen.onRequestPermissionsResult(1, both, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(dialogMessage().contains("需要申请相机、录音等权限"))
        assertEquals("去授权", (latestDialog() as AlertDialog).getButton(POSITIVE).text.toString())
        // No answer is given while the dialog is open. The negative button then answers false and
        // closes the screen.
        assertNull(answer)
        tapDialogButton(NEGATIVE)
        assertEquals(false, answer)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRequestWithoutPermissionsAnswersTrue() {
        PermissionUtil.request(open(IndexActivity::class.java).lifecycle, arrayOf(Manifest.permission.CAMERA)) { answer = it }
        // With the permissions extra removed, the screen has nothing to ask for and answers true
        // during setup.
        val intent = nextStarted(RequestPermissionActivity::class.java).apply { removeExtra("permissions") }
        Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup()
        assertEquals(true, answer)
    }
}
