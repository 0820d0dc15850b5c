package standin

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.gift.GiftCountdownDialog
import app.user.TokenManager
import com.hiquan.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import zyx.unico.sdk.main.home.IndexActivity
import java.time.Duration

/** Taps [view] as a user would, a second after any earlier tap (clicks are debounced). */
fun tap(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
    awaitMain { true }
}

fun Activity.tap(id: Int) = tap(findViewById<View>(id))

private var payments = 0L

/** A port on this machine that nothing listens on: the Alipay SDK's HTTPS, sent through it, is refused at once. */
private val closedPort by lazy { java.net.ServerSocket(0).use { it.localPort } }

/**
 * Moves Robolectric's clock, which starts each test near 0, an hour past its last move in this run, as a phone's runs on
 * between payments: the Alipay SDK refuses one within seconds of its last (answering 5000, a repeated request). Moved
 * on, it tries to reach Alipay's gateway over HTTPS, which this points at a closed port here (the SDK follows
 * `https.proxyHost`), so on any machine it fails and answers 4000 (系统繁忙，请稍后再试): the payment fails.
 */
fun moveClockOnForPayment() {
    System.setProperty("https.proxyHost", "localhost")
    System.setProperty("https.proxyPort", closedPort.toString())
    ShadowSystemClock.advanceBy(Duration.ofHours(++payments))
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The intent of the screen the app opened last, checked to be [type]. */
fun nextStarted(type: Class<out Activity>): Intent =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

/** Opens the screen the app asked for last, checked to be [type], and lets its first calls answer. */
fun <T : Activity> openStarted(type: Class<T>): T = open(type, nextStarted(type))

fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(type, intent).setup().get().also { awaitMain { true } }

/** Logs in as the seeded member with [id], whatever phone they have (or none). */
fun ApiServer.loginAsId(id: Int): ApiServer.User = user(id).also { TokenManager.saveToken(issueToken(it)) }

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Taps the [which] button of the message dialog on screen. */
fun tapDialogButton(which: Int) = tap((latestDialog() as AlertDialog).getButton(which))

fun dialogMessage(): String = latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

const val POSITIVE = DialogInterface.BUTTON_POSITIVE
const val NEGATIVE = DialogInterface.BUTTON_NEGATIVE

/** Opens the home as a member with a time-limited offer (小鹿) finds it, and closes the offer shown over it. */
fun openHomePastOffer(): IndexActivity = open(IndexActivity::class.java).also {
    awaitMain { latestDialog() is GiftCountdownDialog }
    tap(latestDialog()!!.findViewById(R.id.closeView))
}
