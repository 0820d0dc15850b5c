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
            assertEquals(listOf("返回", "短信登录", "请输入手机号", "获取验证码", "获取短信验证码", "我已阅读并同意", "《社区公约》", "和", "《隐私政策》"), texts)
        } finally {
            server.stop()
        }
    }
}
