/*
 * Robolectric tests that put tip messages of four kinds into private conversations, open each
 * conversation screen and check every rendered row: its visible texts, its layout, the summary the
 * conversation list would show, and the activity a tap starts. Each test gets its own app server
 * and a login from the init block before its body runs, and the server is stopped after each test.
 * The helpers rows, summary and started read the screen, the IM client's stored conversation and
 * the application's queue of started activities.
 */
package app.chat.provider

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.config.TimeFormat
import com.google.gson.Gson
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.receive
import standin.open
import standin.awaitMain
import standin.tap
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.main.letter.ConversationActivity
import zyx.unico.sdk.main.letter.template.ChargeTipsMessage
import zyx.unico.sdk.main.letter.template.DynamicTipsMessage
import zyx.unico.sdk.main.letter.template.LeftTipsMessage
import zyx.unico.sdk.main.letter.template.SuperFateMessage
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.personal.profile.userinfo.album.NewAlbumEditActivity
import zyx.unico.sdk.main.personal.profile.userinfo.video.EditVideoActivity
import zyx.unico.sdk.main.wallet.QuickRechargeActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import standin.stopWhenAnswered

/** Chat rows of the system tips: recharge, fate of the day, mini-game results, post reminders. */
@RunWith(RobolectricTestRunner::class)
class TipsProvidersTest {
    /**
     * JUnit builds a new instance for every test method, so each test starts with its own server
     * state.
     */
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Running in init puts the login ahead of every test body, so the messages received later
        // belong to this account.
        server.loginAs("13800138000") // 小鹿, gender 2
    }

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun chargeTipOpensQuickRecharge() {
        receive(300001, ChargeTipsMessage())
        // single() fails the test unless the conversation renders exactly one row.
        val row = open(300001).rows().single()
        assertEquals(listOf("首充抽奖，100%中奖，最高3倍返利！", "立即充值"), visibleTexts(row))
        assertEquals("首充抽奖，100%中奖，最高3倍返利！", summary(300001))
        row.performClick()
        // A null here means the queue is empty: a tap on the row itself starts nothing, and only
        // the button inside it does.
        assertNull(shadowOf(app).nextStartedActivity)
        row.findViewById<View>(R.id.chargeButton).performClick()
        val sheet = started()
        assertEquals(QuickRechargeActivity::class.java.name, sheet.component!!.className)
        assertEquals("chatTopUpTipMessage", sheet.getStringExtra("refer"))
    }

    @Test
    fun superFateShowsBothAvatarsAndTodaysFateWithoutTime() {
        receive(300002, SuperFateMessage().apply { profilePicture = "${server.url()}files/a.jpg"; fateDesc = "你们都喜欢旅行"; todayFate = "88%" })
        // This second message has no picture or description, so its row falls back to the default
        // line checked below.
        receive(300002, SuperFateMessage().apply { todayFate = "60%" })
        val (given, plain) = open(300002).rows()
        assertEquals(listOf("你们都喜欢旅行", "今日缘分：88%"), visibleTexts(given))
        assertEquals(listOf("今天的你们特别有缘哦~快来聊聊吧", "今日缘分：60%"), visibleTexts(plain))
        assertEquals(Util.screenWidth(), given.layoutParams.width)
        // The time view lives in the whole message item, four parents above the provider's view; a
        // height of 0 hides the timestamp.
        assertEquals(0, (given.parent.parent.parent.parent as View).findViewById<View>(R.id.rc_time).layoutParams.height)
        assertEquals("[今日缘分]", summary(300002))
        given.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun leftTipShowsTheGameResultOrRichText() {
        // The {0} placeholder is replaced by the param's text, so the row shows one joined
        // sentence, as the assertion below expects.
        val rich = PaoDaoInfo("恭喜{0}猜中了", listOf(PaoDaoInfo.Param("小鹿", "#FF5475")))
        // With gameType 4, the result "35" is shown one digit per view, which gives the texts "3"
        // and "5".
        receive(300003, LeftTipsMessage().apply { content = "骰子结果"; gameType = 4; gameResult = "35" })
        // Because zqContent is set, its rich text is shown instead of content, which never
        // appears.
        receive(300003, LeftTipsMessage().apply { content = "不显示"; zqContent = Gson().toJson(rich); gameType = 1 })
        receive(300003, LeftTipsMessage().apply { content = "只有一个结果"; gameType = 4; gameResult = "6" })
        val (dice, text, one) = open(300003).rows()
        assertEquals(listOf("骰子结果", "3", "5"), visibleTexts(dice))
        assertEquals(listOf("恭喜小鹿猜中了"), visibleTexts(text))
        // Only the rich-text row is checked for its fixed 223 dp content width.
        assertEquals(Util.dp2px(223), text.findViewById<View>(R.id.contentLayout).layoutParams.width)
        assertEquals(listOf("只有一个结果", "6"), visibleTexts(one))
        assertEquals("[小游戏]", summary(300003))
    }

    @Test
    fun dynamicTipsShowThePostAndOpenItsEditorOrProfile() {
        // A fixed time lets the expected text be built with the same TimeFormat pattern the row
        // uses.
        val time = 1_700_000_000_000L
        // tipsType 0 is a post, 2 a video and 1 a photo: the three rows below are asserted in that
        // order.
        receive(300004, DynamicTipsMessage().apply { tipsType = 0; dynamicContent = "今天去爬山"; title = "你的动态上热门了"; createTime = time; memberId = 100001; dynamicId = 9 })
        receive(300004, DynamicTipsMessage().apply { tipsType = 2; title = "你的视频审核通过"; createTime = time; memberId = 100001 })
        receive(300004, DynamicTipsMessage().apply { tipsType = 1; title = "你的照片审核通过"; createTime = time; memberId = 100001 })
        val (post, video, photo) = open(300004).rows()
        assertEquals(listOf("今天去爬山", TimeFormat.format(time, "yyyy-MM-dd HH:mm:ss")), visibleTexts(post))
        assertEquals(View.GONE, post.findViewById<View>(R.id.picIvPlay).visibility)
        assertEquals("你的视频审核通过", visibleTexts(video).first())
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.picIvPlay).visibility)
        // The summary is the title of the last message received, here the photo tip.
        assertEquals("你的照片审核通过", summary(300004))
        post.performClick()
        started().let {
            assertEquals(UserInfoActivity::class.java.name, it.component!!.className)
            // The tab extra holds a string resource id, which selects the dynamics tab of the
            // profile.
            assertEquals(listOf(100001, R.string.user_dynamic, 9), listOf(it.getIntExtra("memberId", 0), it.getIntExtra("tab", 0), it.getIntExtra("dynamicId", 0)))
        }
        video.performClick()
        started().let {
            assertEquals(EditVideoActivity::class.java.name, it.component!!.className)
            assertEquals(100001, it.getIntExtra("memberId", 0))
        }
        photo.performClick()
        assertEquals(NewAlbumEditActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun theAlbumOpenedFromAPhotoTipOpensATappedPhotoInTheViewer() {
        receive(300006, DynamicTipsMessage().apply { tipsType = 1; title = "你的照片审核通过"; memberId = 100001 })
        open(300006).rows().single().performClick()
        // The album screen is built from the intent the tap queued, so it starts just as it would
        // after that tap.
        val album = Robolectric.buildActivity(NewAlbumEditActivity::class.java, started()).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.recyclerView)
        // Two children means the album's two items from the server have been bound.
        awaitMain { grid.childCount == 2 }
        tap(grid.getChildAt(1))
        val viewer = shadowOf(album).nextStartedActivityForResult.intent
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("position", -1))
    }

    @Test
    fun dynamicTipWithoutTitleHasAnEmptySummary() {
        receive(300005, DynamicTipsMessage().apply { tipsType = 0; dynamicContent = "新动态" })
        assertEquals("", summary(300005))
    }



    /**
     * Each list item holds the provider's view as the first child of its rc_content frame, and the
     * rows come in the order the messages were received.
     */
    private fun ConversationActivity.rows(): List<View> = findViewById<LinearLayout>(R.id.rc_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<FrameLayout>(R.id.rc_content).getChildAt(0) }
    }

    /**
     * The conversation is read through the IM client's callback, and text is returned right after
     * the call. The result therefore depends on onSuccess having run by then; if it has not, the
     * empty initial value is returned.
     */
    private fun summary(id: Int): String {
        var text = ""
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "$id", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) {
                text = UIConversation.obtain(app, c).conversationContent.toString()
            }

            // Any error from the IM client fails the test.
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        return text
    }

    /**
     * Intents without a component are skipped. If the queue runs empty, nextStartedActivity yields
     * null, which ends the sequence, and first then throws.
     */
    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component != null }
}
