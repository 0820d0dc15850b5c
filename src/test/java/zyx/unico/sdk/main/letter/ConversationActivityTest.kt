/*
 * Tests the private-chat screen under Robolectric against an app server started for each test. The
 * same member is logged in from `init`, and `stopWhenAnswered` runs after every test. Each test
 * first puts messages into one conversation, either received through `receive` or sent through
 * RongIM via `send`. It then opens the chat and reads each row's provider view back through
 * `rows()`, checking its visible texts, bubble side, background, clicks and the activities they
 * start. Several tests also query `RongIMClient` with callbacks to confirm what the IM store kept
 * after the screen acted.
 */
package zyx.unico.sdk.main.letter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.call.CallState
import app.viewmodel.ConversationViewModel
import com.hiquan.R
import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo
import io.rong.message.HQVoiceMessage
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.receive
import standin.awaitChat
import standin.launchAs
import standin.open
import standin.openStarted
import standin.tap
import standin.text
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.bean.PaoDaoInfo
import zyx.unico.sdk.bean.T1v1StatusInfo
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.letter.privatechat.LetterBgSetActivity
import zyx.unico.sdk.main.personal.profile.tapSheetItem
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.main.letter.template.AiInsertTextMessage
import zyx.unico.sdk.main.letter.template.AiSceneMessage
import zyx.unico.sdk.main.letter.template.CommonTextMessage
import zyx.unico.sdk.main.letter.template.CustomImageMessage
import zyx.unico.sdk.main.letter.template.CustomVideoMessage
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import zyx.unico.sdk.widgets.pub.VideoViewerActivity
import java.io.File
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class ConversationActivityTest {
    /**
     * Property initializers and `init` run in declaration order, so the server exists before
     * `init` logs in on it. Each test gets a fresh instance and therefore its own server.
     */
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()

    init {
        server.loginAs("13800138000") // 小鹿, gender 2
    }

    @After
    fun stop() = server.stopWhenAnswered()


    /**
     * Wraps the content in a PRIVATE message whose target is the id as a string. Push content,
     * push data and callback are all null, so the send result is not observed here.
     */
    private fun send(to: Int, content: MessageContent) =
        RongIM.getInstance().sendMessage(Message.obtain("$to", Conversation.ConversationType.PRIVATE, content), null, null, null)


    /** The providers' views, one per row. */
    private fun ConversationActivity.rows(): List<View> = findViewById<LinearLayout>(R.id.rc_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<FrameLayout>(R.id.rc_content).getChildAt(0) }
    }

    /**
     * Reads the horizontal gravity of the price line's parent, masking off vertical bits so START
     * and END compare directly: a received row gives START, a sent row gives END. It throws if the
     * row has no `rc_messagePriceTv` or its parent is not a `LinearLayout`.
     */
    private fun View.gravity() = (findViewById<TextView>(R.id.rc_messagePriceTv).parent as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK

    @Test
    fun textFromEachSideShowsItsBubbleAndPriceLine() {
        // A `messagePrice` of 1.5 in the extra must render with two decimals as "+1.50金币", and the
        // bracketed tag must render as an emoji.
        receive(100003, TextMessage.obtain("你好[微笑]").apply { extra = """{"messagePrice":1.5}""" })
        // A sent text shows its `replyAwardMessage` from the extra as a second line instead of a
        // price.
        send(100003, TextMessage.obtain("在的").apply { extra = """{"replyAwardMessage":"回复得1积分"}""" })
        // The `{0}` placeholder in the template is filled with the param's text, giving one plain
        // line.
        receive(100003, CommonTextMessage().apply {
            realContent = PaoDaoInfo("恭喜{0}成为守护", listOf(PaoDaoInfo.Param("小鹿", "#FF5475")))
        })
        // Rows come back in arrival order: the received text, the sent text, then the common text.
        val (received, sent, common) = open(100003).rows()
        assertEquals(listOf("你好🙂", "+1.50金币"), visibleTexts(received))
        assertEquals(Gravity.START, received.gravity())
        assertEquals(R.drawable.shape_message_border_left, shadowOf(received.findViewById<View>(android.R.id.text1).background).createdFromResId)
        assertEquals(listOf("在的", "回复得1积分"), visibleTexts(sent))
        assertEquals(Gravity.END, sent.gravity())
        assertEquals(listOf("恭喜小鹿成为守护"), visibleTexts(common))
    }

    @Test
    fun messagesFromTpMembersShowNoPrice() {
        // The `tpFlag` extra is cached before the message arrives so the provider sees it when
        // drawing. The price of 2 in the message extra must then be hidden.
        RongIM.getInstance().refreshUserInfoCache(UserInfo("100004", "阿泰", null).apply { extra = """{"tpFlag":1}""" })
        receive(100004, TextMessage.obtain("来房间玩").apply { extra = """{"messagePrice":2}""" })
        assertEquals(listOf("来房间玩"), visibleTexts(open(100004).rows().single()))
    }

    @Test
    fun burnAfterReadingTextGoesAfterItIsRead() {
        // With `destructTime` 10, the row must be visible on open and gone once 10 seconds of
        // main-looper time have passed.
        receive(100005, TextMessage.obtain("只看一次").apply { isDestruct = true; destructTime = 10 })
        val chat = open(100005)
        assertEquals(listOf("只看一次"), visibleTexts(chat.rows().single()))
        // Advances Robolectric's clock and runs every main-looper task due within those 10
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(chat.rows().isEmpty())
        // The assertion runs inside the callback; `onError` turns any IM error into a test
        // failure.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "100005", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) = assertNull(c.latestMessage)
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
    }

    @Test
    fun voiceMessagePlaysButNotDuringACall() {
        // The bytes only make the file exist. `ShadowMediaPlayer` needs media info registered for
        // the same data source (duration 5000 ms, preparation delay 0) before it can play it.
        val file = File(app.cacheDir, "hello.amr").apply { writeBytes(ByteArray(64)) }
        val uri = Uri.fromFile(file)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(5000, 0))
        // A duration of 5 is shown as `5"`.
        receive(100006, HQVoiceMessage.obtain(uri, 5))
        val voice = open(100006).rows().single()
        assertEquals(listOf("5\""), visibleTexts(voice))
        // Any status other than `NONE` counts as being in a call: the click must only toast and
        // leave nothing playing.
        CallState.setStatus(T1v1StatusInfo(1))
        voice.performClick()
        assertEquals("您正在通话中...", ShadowToast.getTextOfLatestToast())
        assertNull(AudioPlayManager.getInstance().playingUri)
        // Back to `NONE`, the same click must start playback of exactly this URI.
        CallState.setStatus(T1v1StatusInfo.NONE)
        voice.performClick()
        assertEquals(uri, AudioPlayManager.getInstance().playingUri)
    }

    @Test
    fun voiceWithoutFileOrUrlIsBroken() {
        // A voice message with a null URI has nothing to play, so the click must show the
        // broken-file toast.
        receive(100007, HQVoiceMessage.obtain(null, 3))
        open(100007).rows().single().performClick()
        assertEquals("文件已损坏[101]", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aiSceneIsChosenAndConfirmedWithTheServer() {
        // The scene list comes from the server's virtual data for id 1. `vId` and `vMemberId` tie
        // the card to that AI member.
        receive(200001, AiSceneMessage().apply { sceneList = server.virtual.sceneList(1); vId = 1; vMemberId = 200001 })
        val card = open(200001).rows().single()
        val sure = card.findViewById<TextView>(R.id.sureButton)
        // The card fills in asynchronously; `awaitMain` polls until the button text shows it is
        // ready.
        awaitMain { sure.text == "确认选择" }
        assertEquals(listOf("你可选择一个场景帮助聊天", "初次见面，聊聊兴趣爱好", "周末约会去哪儿", "深夜谈心", "确认选择"), visibleTexts(card))
        card.findViewById<View>(R.id.secondScene).performClick()
        sure.performClick()
        awaitMain { sure.text == "已选择" }
        // Picking the second scene confirms scene 12 on the server; the next test shows that the
        // first scene confirms 11.
        assertEquals(12, server.virtual.chosenScene(1))
        // Once confirmed, the button is disabled and `clickView` becomes visible.
        assertFalse(sure.isEnabled)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.clickView).visibility)
        // Reopening builds a new card that must also read "已选择", so the choice is restored from
        // stored state rather than kept in the old view.
        val again = open(200001).rows().single().findViewById<TextView>(R.id.sureButton)
        awaitMain { again.text == "已选择" }
    }

    @Test
    fun eachAiSceneCardConfirmsTheSceneHighlightedOnIt() {
        // Two identical cards, so any choice state shared between card views would show up here.
        repeat(2) { receive(200001, AiSceneMessage().apply { sceneList = server.virtual.sceneList(1); vId = 1; vMemberId = 200001 }) }
        val (first, second) = open(200001).rows()
        val sure = first.findViewById<TextView>(R.id.sureButton)
        awaitMain { listOf(first, second).all { it.findViewById<TextView>(R.id.sureButton).text == "确认选择" } }
        second.findViewById<View>(R.id.thirdScene).performClick()
        sure.performClick() // the first card still shows its first scene highlighted
        awaitMain { sure.text == "已选择" }
        // The third-scene tap on the second card must not change what the first card confirms; it
        // sends its own default, scene 11.
        assertEquals(11, server.virtual.chosenScene(1))
    }

    @Test
    fun aiSceneCardWithNoScenesDoesNotCrash() {
        // An empty JSON array of scenes must still draw the prompt and the button without
        // crashing.
        receive(200001, AiSceneMessage().apply { sceneList = "[]"; vId = 1; vMemberId = 200001 })
        val card = open(200001).rows().single()
        awaitMain { card.findViewById<TextView>(R.id.sureButton).text == "确认选择" }
        assertEquals(listOf("你可选择一个场景帮助聊天", "确认选择"), visibleTexts(card))
    }

    @Test
    fun seededKindsArriveAfterLoginEachDrawnByItsProvider() {
        // Relaunching as the same member lets the server's seeded conversations sync in after
        // login.
        server.launchAs("13800138000")
        // Waits for 16 messages with 100004 and 3 with 200001, matching the row lists asserted
        // below.
        awaitChat(100004, 16)
        awaitChat(200001, 3)
        // The regex keeps only the year, the month and the first digit of the day from any date
        // text, so the expected strings do not depend on the exact day. Empty lists are rows whose
        // provider draws no text.
        assertEquals(listOf(listOf(), listOf("3\""), listOf(), listOf("阿木关注了你"), listOf("阿木想和你视频聊天", "和TA视频聊聊吧"),
            listOf("今天是TA的生日", "送份礼物祝福TA"), listOf("阿木成为了小鹿的守护"), listOf("你有一张视频通话体验券", "立即使用"),
            listOf("首充抽奖，100%中奖，最高3倍返利！", "立即充值"), listOf("今天去爬山", "2025-12-0"), listOf("骰子结果", "3", "5"),
            listOf("缘分来了"), listOf("你们都喜欢旅行", "今日缘分：60%"), listOf("阿木", "25岁 · 杭州"), listOf("通话时长 01:05"), listOf("恭喜发财", "阿木的红包")),
            open(100004).rows().map { row -> visibleTexts(row).map { it.replace(Regex("(\\d{4}-\\d\\d-\\d).*"), "$1") } })
        // For 200001: the scene card, then a recommendation card with two chat buttons, then a row
        // with no text.
        assertEquals(listOf(listOf("你可选择一个场景帮助聊天", "初次见面，聊聊兴趣爱好", "周末约会去哪儿", "深夜谈心", "确认选择"),
            listOf("为你推荐", "他们也在线，去打个招呼吧", "私聊", "私聊"), listOf()), open(200001).rows().map(::visibleTexts))
    }

    @Test
    fun typingAndSendingAddsTheTextToTheConversation() {
        // The AI insert message is received first so its `inputChunkView` row exists before the
        // member types.
        receive(100008, AiInsertTextMessage())
        val chat = open(100008)
        chat.findViewById<EditText>(R.id.input).setText("晚上好")
        chat.findViewById<View>(R.id.send).performClick()
        // The sent text becomes the last row, aligned END as a sent message.
        assertEquals(listOf("晚上好"), visibleTexts(chat.rows().last()))
        assertEquals(Gravity.END, chat.rows().last().gravity())
        // After sending, the input is cleared.
        assertEquals("", chat.findViewById<EditText>(R.id.input).text.toString())
        // Sending must not hide the AI insert row's `inputChunkView`.
        assertTrue(chat.rows().first().findViewById<View>(R.id.inputChunkView).isShown)
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "100008", object : RongIMClient.ResultCallback<Conversation>() {
            // The stored conversation's summary, built through `UIConversation`, must be the text
            // just sent.
            override fun onSuccess(c: Conversation) = assertEquals("晚上好", UIConversation.obtain(app, c).conversationContent.toString())
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
    }

    /**
     * Builds an image message served by the test server at 300×400. The tests below use type 0 for
     * a plain image and type 2 with `viewTime` for a burn-after-reading one.
     */
    private fun image(type: Int) = CustomImageMessage().apply { url = "${server.url()}files/p.jpg"; width = 300; height = 400; this.type = type }

    @Test
    fun imageMessageOpensThePhotoViewer() {
        receive(100009, image(0))
        val chat = open(100009)
        val row = chat.rows().single()
        row.performClick()
        // The row starts the viewer for a result, so the chat can learn when viewing ends.
        val viewer = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("chatImage", viewer.getStringExtra("refer"))
        // The row's transition name is passed on so the viewer can use it for a shared-element
        // transition.
        assertEquals(row.transitionName, viewer.getStringExtra("transitionName"))
    }

    @Test
    fun burnAfterReadingImageOpensOnce() {
        receive(100010, image(2).apply { viewTime = 5 })
        val chat = open(100010)
        chat.rows().single().performClick()
        val viewer = shadowOf(chat).nextStartedActivityForResult
        assertEquals(PhotoViewerActivity::class.java.name, viewer.intent.component!!.className)
        // Returning `RESULT_OK` from the viewer is what lets the chat mark the image as burned.
        shadowOf(chat).receiveResult(viewer.intent, Activity.RESULT_OK, null)
        chat.rows().single().performClick()
        assertEquals("图片已焚毁", ShadowToast.getTextOfLatestToast())
        // The second click must only toast and start no viewer.
        assertNull(shadowOf(chat).nextStartedActivityForResult)
        // Asks for one message starting from the newest (oldest id -1, count 1).
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "100010", -1, 1, object : RongIMClient.ResultCallback<List<Message>>() {
            // Checks that bit 0x20 of the stored message's received-status flag is set.
            override fun onSuccess(list: List<Message>) = assertEquals(0x20, list.single().receivedStatus.flag and 0x20)
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
    }

    @Test
    fun videoMessageOpensTheVideoViewer() {
        val url = "${server.url()}files/v.mp4"
        // `contentId` 7 must reach the viewer as its `videoId` extra.
        receive(100011, CustomVideoMessage().apply { this.url = url; width = 720; height = 1280; type = 1; contentId = 7 })
        val chat = open(100011)
        chat.rows().single().performClick()
        val viewer = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(VideoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(url, viewer.getStringExtra("videoUrl"))
        assertEquals(listOf(720, 1280, 7), listOf(viewer.getIntExtra("width", 0), viewer.getIntExtra("height", 0), viewer.getIntExtra("videoId", 0)))
        assertTrue(viewer.getBooleanExtra("lockThumb", false))
        // Opening the viewer must set the chat view model's `isActive` to false.
        assertFalse(ViewModelProvider(chat)[ConversationViewModel::class.java].isActive.value!!)
    }

    @Test
    fun theChatBackgroundChosenInTheMoreSheetShowsInHerPrivateChatOnly() {
        // The flag is changed only on the server; the home screen must load it into the current
        // user.
        server.user("13800138000").vipFlag = 1 // 小鹿 holds VIP on the server
        val home = open(IndexActivity::class.java)
        // Waits until the local user reflects the server's VIP flag before opening the profile.
        awaitMain { Util.currentUser().vipFlag == 1 }
        UserInfoActivity.start(home, 100004)
        // Waits for the profile to load (room number shown) before tapping the more button.
        val page = openStarted(UserInfoActivity::class.java).also { p -> awaitMain { p.text(R.id.roomNoView).isNotEmpty() } }
        page.tap(R.id.imgvMore)
        tapSheetItem("设置聊天背景（限VIP）")
        val backgrounds = openStarted(LetterBgSetActivity::class.java)
        // Finds the view whose text is the colour name and taps it. `single()` fails if there is
        // none or more than one.
        tap(ArrayList<View>().also { backgrounds.window.decorView.findViewsWithText(it, "樱花粉", View.FIND_VIEWS_WITH_TEXT) }.single())
        // The chosen colour must be the chat root's `ColorDrawable` when this member opens the
        // chat with 100004.
        assertEquals(Color.parseColor("#FFE4EC"), (open(100004).findViewById<View>(R.id.conversation).background as ColorDrawable).color)
        server.launchAs("13300133000") // the next member on the phone, 糖糖, not VIP
        // `as?` and `?.` let a missing or non-colour background pass as "not the chosen colour".
        assertNotEquals(Color.parseColor("#FFE4EC"), (open(100004).findViewById<View>(R.id.conversation).background as? ColorDrawable)?.color)
    }
}
