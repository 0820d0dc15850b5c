package standin

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zyx.unico.sdk.main.LauncherActivity

/**
 * The start command (see README): the server stand-in beside the app, the app launched at its
 * launcher activity under Robolectric, and the texts of the first screen printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartCommandTest {
    @Test
    fun start() {
        val server = startAppServer()
        try {
            Robolectric.buildActivity(LauncherActivity::class.java).setup()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            awaitMain { true }
            val texts = visibleTexts(screen.window.decorView)
            println("Server stand-in at ${server.url()}")
            println("First screen: ${screen.javaClass.simpleName}")
            texts.forEach { println("  $it") }
            assertEquals(listOf("Hiquan", "遇见有趣的灵魂", "本机号码一键登录", "手机验证码登录"), texts)
        } finally {
            server.stopWhenAnswered()
        }
    }
}
