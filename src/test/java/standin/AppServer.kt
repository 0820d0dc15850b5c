package standin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.user.TokenManager
import com.bumptech.glide.request.target.DrawableImageViewTarget
import common.id.TrackerSettings
import lib.user.UserInfoManager
import zyx.unico.sdk.bean.LoginDataBean
import org.robolectric.Shadows.shadowOf
import com.jiandanlangman.requester.Requester
import okhttp3.OkHttpClient
import zyx.unico.sdk.tools.Util

/** Starts the server stand-in and points the app's custom environment at it. */
fun startAppServer(): ApiServer = ApiServer.start().also {
    Util.saveString("environment_ip", it.url(), "environment_ip")
    TrackerSettings.setEnvironment(-4)
}

/** Logs the seeded member with [phone] in, as a finished login leaves the app. */
fun ApiServer.loginAs(phone: String): ApiServer.User = user(phone).also {
    TokenManager.saveToken(issueToken(it))
    UserInfoManager.setUserInfo(LoginDataBean(it.id, "", it.nickname, it.avatar, it.gender, it.roomNo))
}

/** Stops the server once every request the app has started is answered and its answer delivered, so none lands in the next test. */
fun ApiServer.stopWhenAnswered() {
    awaitAnswers()
    stop()
}

/** Runs the main looper until every request the app has started is answered and its answer delivered. */
fun awaitAnswers() {
    val client = Requester::class.java.getDeclaredField("client").apply { isAccessible = true }.get(Requester) as OkHttpClient
    awaitMain { client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
}

/** Runs the main looper until [done] holds, while the server answers on its own threads. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The texts a user sees on a screen, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString(), view.hint?.takeIf { view.text.isEmpty() }?.toString()).filterNotNull().filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The address of the picture [view] shows, once Glide has loaded it there. */
fun shownPicture(view: ImageView): String {
    awaitMain { DrawableImageViewTarget(view).request?.isComplete == true }
    return DrawableImageViewTarget(view).request.toString().substringAfter("[model=").substringBefore(", ")
}
