/*
 * Walks a fresh phone number through SMS login into LoginInputInfoActivity, which gathers gender,
 * nickname, birthday and avatar before registration completes. loginNew chains LoginTypesActivity,
 * LoginRegisterPhoneActivity and LoginInputInfoActivity by building each from the intent the
 * previous one started. The tests cover finishing the profile and reaching home, a taken nickname
 * being replaced by the server's suggestion, and backing out, which drops the pending login.
 * Native graphics mode lets real PNG files be decoded and resized, which the avatar checks depend
 * on.
 */
package zyx.unico.sdk.main.personal.account.login.edit

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.TimeFormat
import com.hiquan.R
import lib.user.UserInfoManager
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.startAppServer
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginRegisterPhoneActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginInputInfoActivityTest {
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Reads from the application's shadow, so intents started by any screen are returned in order;
     * null once none are queued.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Moves the clock one second ahead before every click, so successive taps are spaced in time
     * instead of landing at the same instant.
     */
    private fun Activity.tap(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val LoginInputInfoActivity.confirm get() = findViewById<View>(R.id.confirm)

    /** Logs [phone] in by SMS from the login choice: a new account lands on its profile. */
    private fun loginNew(phone: String): LoginInputInfoActivity {
        Robolectric.buildActivity(LoginTypesActivity::class.java).setup().get().tap(R.id.smsLogin)
        val sms = Robolectric.buildActivity(LoginRegisterPhoneActivity::class.java, next()).setup().get()
        // Lets queued main-thread work run once before the phone field is filled.
        awaitMain { true }
        sms.findViewById<EditText>(R.id.etPhone).setText(phone)
        // The agreement box is ticked before confirm, which then asks the server for a code.
        sms.tap(R.id.agreeLayout)
        sms.tap(R.id.confirm)
        // The button reads 登录 once the code has been sent, which is when the code field becomes
        // meaningful.
        awaitMain { sms.text(R.id.confirm) == "登录" }
        // Reads the code the server issued for this phone.
        sms.findViewById<EditText>(R.id.etCode).setText(server.smsCode(phone))
        sms.tap(R.id.confirm)
        var intent: Intent? = null
        awaitMain { next()?.also { intent = it } != null }
        // A number with no account lands on the profile form rather than on home.
        assertEquals(LoginInputInfoActivity::class.java.name, intent!!.component!!.className)
        return Robolectric.buildActivity(LoginInputInfoActivity::class.java, intent).setup().get()
    }

    /** Picks a 300 x 200 photo from the album (the upload then runs). */
    private fun LoginInputInfoActivity.pickAvatar() {
        tap(R.id.avatar)
        // The avatar tap opens a chooser dialog; its album button starts the system picker.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_album).performClick()
        val photo = File.createTempFile("photo", ".png")
        // A 300 x 200 image, wider than tall, so the avatar check below can see how it was
        // resized.
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo)
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // Delivers the temp file as the picker's result, which starts the upload.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    @Test
    fun aNewAccountCompletesItsProfileAndGoesHome() {
        val info = loginNew("13700137000")
        info.tap(R.id.layGenderFemale)
        // Surrounding spaces are typed on purpose; the server later stores "小雨" without them.
        info.findViewById<EditText>(R.id.nickname).setText(" 小雨 ")
        info.tap(R.id.birthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so 4 is May and the field shows 2000-05-06.
        picker.updateDate(2000, 4, 6)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        assertEquals("2000-05-06", info.text(R.id.birthday))
        // Gender, nickname and birthday alone leave confirm disabled; the avatar is still
        // required.
        assertFalse(info.confirm.isEnabled)
        info.pickAvatar()
        awaitMain { info.confirm.isEnabled }
        info.tap(R.id.confirm)
        var home: Intent? = null
        // Skips started intents without a component until the one for home appears.
        awaitMain { next()?.takeIf { it.component != null }?.also { home = it } != null }
        assertEquals(IndexActivity::class.java.name, home!!.component!!.className)

        val user = server.user("13700137000")
        // Female was chosen, which the server stores as gender 2.
        assertEquals(listOf("小雨", 2, "2000-05-06"), listOf(user.nickname, user.gender, TimeFormat.format(user.birthday, "yyyy-MM-dd")))
        val avatar = ImageIO.read(URL(user.avatar).openStream())
        // The 300 x 200 upload is stored as 200 x 200, a square the size of the shorter side.
        assertEquals(listOf(200, 200), listOf(avatar.width, avatar.height))
        val index = Robolectric.buildActivity(IndexActivity::class.java, home).setup().get()
        assertEquals("小雨", index.text(R.id.userName))
    }

    @Test
    fun aTakenNicknameGivesWayToTheServersSuggestion() {
        val info = loginNew("13700137001")
        val nickname = info.findViewById<EditText>(R.id.nickname)
        nickname.setText("一二三四五六七八九十甲乙")
        // Twelve characters typed, ten kept: the field caps the nickname length.
        assertEquals("一二三四五六七八九十", nickname.text.toString())
        info.tap(R.id.layGenderMale)
        nickname.setText("小鹿")
        assertFalse(info.confirm.isEnabled)
        info.pickAvatar()
        awaitMain { info.confirm.isEnabled }
        // A nickname of a single space counts as empty and disables confirm.
        nickname.setText(" ")
        assertFalse(info.confirm.isEnabled)
        nickname.setText("小鹿")
        info.tap(R.id.confirm)
        // The server rejects the taken 小鹿 and the form swaps in the server's suggestion.
        awaitMain { nickname.text.toString() != "小鹿" }
        assertEquals("小鹿1", nickname.text.toString())
        assertEquals("昵称已存在.系统为您推荐了类似昵称", ShadowToast.getTextOfLatestToast())
        // The rejected attempt saves no nickname on the server.
        assertNull(server.user("13700137001").nickname)
    }

    @Test
    fun leavingWithoutRegisteringDropsThePendingLogin() {
        val info = loginNew("13700137002")
        // The SMS login stores the user locally before the profile is finished.
        assertEquals(server.user("13700137002").id, UserInfoManager.getUserInfo()!!.id)
        info.tap(R.id.btnBack)
        assertTrue(info.isFinishing)
        assertNull(UserInfoManager.getUserInfo())
        // A fresh launch with no stored user routes to the login choice.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        assertEquals(LoginTypesActivity::class.java.name, next()!!.component!!.className)
    }
}
