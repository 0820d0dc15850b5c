/*
 * Checks the quick match screen for boys: it starts matching on the server for the logged-in
 * member, sends the chosen tags as they are picked, and reports a pause when the activity pauses.
 * The server and the login are fields, so each test is logged in before the activity is built.
 * matchState(me.id) reads the server's record for that member, and every wait polls it.
 */
package zyx.unico.sdk.main.t1v1

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import zyx.unico.sdk.main.t1v1.match.T1v1QuickMatchForBoyActivity
import zyx.unico.sdk.widgets.tagcloud.TagCloudView
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class QuickMatchTest {
    private val server = startAppServer()
    private val me = server.loginAs("13900139000")

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun matchingStartsWithTheChosenTagsAndPauses() {
        // callType 2 is passed in here and later read back from the server record. The subtitle
        // and price texts asserted below are the ones shown for it.
        val intent = Intent(RuntimeEnvironment.getApplication(), T1v1QuickMatchForBoyActivity::class.java).putExtra("callType", 2)
        val controller = Robolectric.buildActivity(T1v1QuickMatchForBoyActivity::class.java, intent).setup()
        val screen = controller.get()
        val cloud = screen.findViewById<TagCloudView>(R.id.tagCloud)
        // The tag cloud filling and the server reaching matching happen separately, so the wait
        // holds until both are true.
        awaitMain { cloud.childCount > 0 && server.matchState(me.id)?.get("status") == "matching" }
        assertEquals("视频速配", screen.findViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals("(60金币/分钟)", screen.findViewById<TextView>(R.id.priceText).text.toString())

        // Finds the tag view whose desc text matches. first throws if no tag has that text.
        fun tag(desc: String) = (0 until cloud.childCount).map { cloud.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.desc).text == desc }
        tag("爱旅行").performClick()
        awaitMain { server.matchState(me.id)?.get("tags") == "爱旅行" }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tag("音乐").performClick()
        // The server's tags value keeps the order of the picks, joined by a comma.
        awaitMain { server.matchState(me.id)?.get("tags") == "爱旅行,音乐" }

        controller.pause()
        awaitMain { server.matchState(me.id)?.get("status") == "paused" }
        // The callType value is compared through its text as a Double, so it passes whether the
        // record holds it as 2 or as 2.0, with no tolerance.
        assertEquals(2.0, server.matchState(me.id)!!["callType"].toString().toDouble(), 0.0)
    }
}
