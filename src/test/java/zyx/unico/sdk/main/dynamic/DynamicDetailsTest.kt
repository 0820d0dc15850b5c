/*
 * Checks the post details screen opened from the square feed, against the server. A comment is
 * written in a separate input screen and a like is sent from the details head. Both must reach the
 * server, raise the counts in the details list and update the feed row behind it. Further tests
 * delete one's own comment and post, report another member's post, and try the chat-up button from
 * both genders' side. Each screen is built from the intent the previous one recorded.
 */
package zyx.unico.sdk.main.dynamic

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import app.jallalix.JallalixDialog
import zyx.unico.sdk.basic.InputActivity
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.dynamic.details.DynamicDetailsActivity
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class DynamicDetailsTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * Reads the text of a child view found by id inside this row or screen.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Moves the clock a second before the click, so debounced views take every tap.
     */
    private fun View.tap(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    @Test
    fun aCommentAndALikeReachTheServerAndTheCounts() {
        server.loginAs("13800138000")
        val square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        val feed = square.findViewById<RecyclerView>(R.id.recyclerView)
        // Opens the first post in the feed; the details screen is built from the intent the square
        // recorded.
        feed.rows(3)[0].performClick()
        val details = Robolectric.buildActivity(DynamicDetailsActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        val list = details.findViewById<RecyclerView>(R.id.recyclerView)
        val head = list.rows(1)[0]
        assertEquals("有人一起打球吗？", head.text(R.id.txtDynamicPopularContent))
        // Both the like count and the comment count start at zero.
        assertEquals("0" to "0", head.text(R.id.imgDynamicPopularLike) to head.text(R.id.imgDynamicPopularComment))

        head.tap(R.id.imgDynamicPopularComment)
        val input = Robolectric.buildActivity(InputActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        assertEquals("发表评论", input.findViewById<EditText>(R.id.inputText).hint.toString())
        input.findViewById<EditText>(R.id.inputText).setText("  ")
        input.findViewById<View>(R.id.sendButton).performClick()
        // A comment made only of spaces is refused with a toast, and the input screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(input.isFinishing)
        input.findViewById<EditText>(R.id.inputText).setText("我也去")
        // Sent through the decor view's tap, so the clock moves first and this second send is not
        // debounced.
        input.window.decorView.tap(R.id.sendButton)
        assertTrue(input.isFinishing)
        // Waits for the new comment to reach the details list, then checks that the server stored
        // it on post 3.
        awaitMain { list.rows(1).size == 2 }
        assertEquals("我也去", list.rows(2)[1].text(R.id.txtDynamicDetailsCommentContentOne))
        assertEquals(listOf("我也去"), server.dynamic.post(3).comments.map { it.content })

        list.rows(1)[0].tap(R.id.imgDynamicPopularLike)
        awaitMain { list.rows(1)[0].text(R.id.imgDynamicPopularLike) == "1" }
        // The comment count has also risen to one, and the server lists member 100001 as the
        // post's only praise.
        assertEquals("1", list.rows(1)[0].text(R.id.imgDynamicPopularComment))
        assertEquals(listOf(100001), server.dynamic.post(3).praises)
        // the author's avatar opens their profile
        list.rows(1)[0].tap(R.id.imgDynamicPopularHead)
        // The author's avatar starts the profile screen with memberId 100002.
        shadowOf(details).nextStartedActivity.let { assertEquals(UserInfoActivity::class.java.name to 100002, it.component!!.className to it.getIntExtra("memberId", 0)) }
        // the feed row behind follows the broadcasts
        assertEquals("1" to "1", feed.rows(3)[0].let { it.text(R.id.imgDynamicPopularLike) to it.text(R.id.imgDynamicPopularComment) })
    }

    @Test
    fun oneDeletesOwnCommentsAndPostsAndReportsOthers() {
        server.loginAs("13800138000")
        val square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        val feed = square.findViewById<RecyclerView>(R.id.recyclerView)
        feed.rows(3)[2].performClick()
        val details = Robolectric.buildActivity(DynamicDetailsActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        val list = details.findViewById<RecyclerView>(R.id.recyclerView)
        // 阿杰's post: its comment by 小鹿 can go, the post itself can only be reported
        list.rows(2)[1].findViewById<View>(R.id.txtDynamicDetailsCommentContentOne).performLongClick()
        // Long-pressing the comment opens a menu whose delete item removes the comment from the
        // list and from post 1 on the server.
        tapMenuItem("删除")
        awaitMain { list.rows(1).size == 1 }
        assertTrue(server.dynamic.post(1).comments.isEmpty())
        list.rows(1)[0].tap(R.id.imgDynamicPopularMore)
        tapMenuItem("举报")
        val report = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        report.findViewById<View>(R.id.submit).performClick()
        // Submitting with no reason is refused with a toast, and the report screen stays open.
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast())
        report.findViewById<EditText>(R.id.reason).setText("广告")
        report.window.decorView.tap(R.id.submit)
        awaitMain { report.isFinishing }
        // The report reaches the server with type 1 for target 1, the post, and the typed reason.
        assertEquals(listOf(Triple(1, 1, "广告")), server.reports.reports.map { Triple(it.type, it.targetId, it.content) })

        // 小鹿's own post: deleted after confirming, gone from the feed too
        feed.rows(3)[1].performClick()
        val own = Robolectric.buildActivity(DynamicDetailsActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        val ownHead = own.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0]
        // On the member's own post the chat-up button is hidden.
        assertEquals(View.GONE, ownHead.findViewById<View>(R.id.chatUpButton).visibility)
        ownHead.tap(R.id.imgDynamicPopularMore)
        tapMenuItem("删除")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmation the details screen closes and the server no longer has post 2;
        // the feed then drops that row.
        awaitMain { own.isFinishing }
        assertEquals(null, server.dynamic.post(2))
        awaitMain { feed.rows(2).size == 2 }
    }

    @Test
    fun theChatUpButtonGreetsAMemberOfTheOtherGender() {
        // 小鹿 (a woman) on 阿杰's post: the greeting dialog
        server.loginAs("13800138000")
        // Declared with var so that the second half can rebuild the square and the details under
        // the other member's login.
        var square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        square.findViewById<RecyclerView>(R.id.recyclerView).rows(3)[0].performClick()
        var details = Robolectric.buildActivity(DynamicDetailsActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        val head = details.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0]
        assertEquals(View.VISIBLE, head.findViewById<View>(R.id.chatUpButton).visibility)
        head.tap(R.id.chatUpButton)
        // This viewer gets a JallalixDialog, not an immediate greeting.
        assertTrue(ShadowDialog.getLatestDialog() is JallalixDialog)

        // 阿杰 on 小鹿's post: the server's default greeting goes out at once
        server.loginAs("13900139000")
        square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        square.findViewById<RecyclerView>(R.id.recyclerView).rows(4)[2].performClick() // under his new-messages hint
        details = Robolectric.buildActivity(DynamicDetailsActivity::class.java, shadowOf(square).nextStartedActivity).setup().get()
        details.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].tap(R.id.chatUpButton)
        awaitMain { server.chatUp.sent.isNotEmpty() }
        // Exactly one greeting goes out, from 100002 to 100001 with chat source 2, and no dialog
        // comes first.
        assertEquals(listOf(Triple(100002, 100001, 2)), server.chatUp.sent.map { Triple(it.fromId, it.toId, it.chatSource) })
    }
}
