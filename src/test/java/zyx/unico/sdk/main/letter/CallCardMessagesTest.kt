/*
 * Checks the chat rows for call records, coupon tips, room invitations, profile cards, AI
 * recommendations and fate bell messages. Each test delivers a message from a member, opens that
 * chat's ConversationActivity, and reads the first row's content view, the conversation summary
 * the list would show, and the activity a tap starts. row clears recorded starts after opening the
 * chat, so started returns only what a tap launched. A config change takes effect through a new
 * launcher run, and the invitation test changes member with launchAs, before the row is built
 * again.
 */
package zyx.unico.sdk.main.letter

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.room.RoomState
import app.room.TpRoomManager
import audio.lpt.room.quick.TpQuickChatDialogActivity
import org.robolectric.shadows.ShadowToast
import standin.awaitChat
import standin.launchAs
import app.config.ConfigManager
import audio.lpt.room.TpRoomActivity
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.receive
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.LauncherActivity
import zyx.unico.sdk.main.letter.template.AiAssociateRecommendMessage
import zyx.unico.sdk.main.letter.template.CouponsTipsMessage
import zyx.unico.sdk.main.letter.template.FateBellMessage
import zyx.unico.sdk.main.letter.template.UserInfoCardMessage
import zyx.unico.sdk.main.letter.template.VvCallMessage
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.t1v1.T1v1Activity
import standin.stopWhenAnswered

/** The call, invitation and card rows of a chat: what each shows, its summary and where a tap leads. */
@RunWith(RobolectricTestRunner::class)
class CallCardMessagesTest {
    /**
     * Created before the login below, which uses it.
     */
    private val server = startAppServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * var because the fate bell test logs in as a second member, and call addresses its messages
     * to the current one.
     */
    private var me = server.loginAs("13800138000") // 小鹿 100001, gender 2

    @After
    fun stop() = server.stopWhenAnswered()


    /** The only row of the chat with [memberId], as ConversationActivity shows it. */
    private fun row(memberId: Int): View {
        ConversationActivity.start(app, memberId, "")
        // The chat's own start is taken and cleared, so the next recorded start comes from a tap.
        val intent = shadowOf(app).nextStartedActivity.also { shadowOf(app).clearNextStartedActivities() }
        val list = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get().findViewById<LinearLayout>(R.id.rc_list)
        // The first child of rc_list is the message row; its rc_content frame holds the message's
        // own view.
        return list.getChildAt(0).findViewById<FrameLayout>(R.id.rc_content).getChildAt(0)
    }

    private fun summary(memberId: Int): String {
        var text: String? = null
        // The summary comes from the IM client's stored conversation, rendered as the conversation
        // list would render it.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "$memberId", object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(c: Conversation) { text = UIConversation.obtain(app, c).conversationContent.toString() }
            override fun onError(e: RongIMClient.ErrorCode) = throw AssertionError(e)
        })
        // text is set only if the callback ran before getConversation returned; an error fails the
        // test through onError.
        return text!!
    }

    /**
     * Pops the next recorded start, so each call returns a different one.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun couponTipOpensAVideoCallWithTheChatPartner() {
        receive(100003, CouponsTipsMessage().apply { content = "你有一张视频通话体验券" })
        val row = row(100003)
        assertEquals(listOf("你有一张视频通话体验券", "立即使用"), visibleTexts(row))
        assertEquals("[提示消息]", summary(100003))
        row.findViewById<View>(R.id.CouponsButton).performClick()
        val call = started()
        assertEquals(T1v1Activity::class.java.name, call.component!!.className)
        // callType 2, the video type, as the call record's [视频通话] summary also shows.
        assertEquals(listOf(100003, 2), listOf(call.getIntExtra("memberId", 0), call.getIntExtra("callType", 0)))
    }

    private fun call(type: Int, duration: Int, reason: Int) = VvCallMessage().apply {
        callType = type; this.duration = duration; closeReason = reason; senderMemberId = 100002; memberId = 100002; toMemberId = me.id
    }

    @Test
    fun callRecordShowsItsLengthAndCallsTheOtherSideBack() {
        // A 65-second video call ended with reason 7.
        receive(100002, call(2, 65, 7))
        val row = row(100002)
        // 65 s reads 01:05, one minute and five seconds; reason 7 gives the hung-up text.
        assertEquals(listOf("通话时长 01:05", "对方已挂断，通话结束"), visibleTexts(row))
        assertEquals("[视频通话]对方已挂断，通话结束", summary(100002))
        row.performClick()
        val intent = started()
        assertEquals(listOf(100002, 2), listOf(intent.getIntExtra("memberId", 0), intent.getIntExtra("callType", 0)))
        val screen = Robolectric.buildActivity(T1v1Activity::class.java, intent).setup().get()
        // The call screen loads 阿杰's name and shows the dialling state.
        awaitMain { visibleTexts(screen.window.decorView) == listOf("阿杰", "视频通话", "正在呼叫…", "挂断") }
        screen.findViewById<View>(R.id.hangUp).performClick()
        // Hanging up while dialling finishes the screen.
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun missedVoiceCallIsCalledBackOnlyWhenVoiceCallsAreOn() {
        // A 0-second voice call (type 1) with reason 3, which gives the missed-call text.
        receive(100002, call(1, 0, 3))
        var row = row(100002)
        assertEquals(listOf("超时未接来电，点击回拨"), visibleTexts(row))
        assertEquals("[语音通话]超时未接来电，点击回拨", summary(100002))
        row.performClick()
        // With voice calls off in the config, the tap starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        // The switch takes effect through a launcher run that reloads the config; the wait is for
        // a new bean object.
        server.config.items["CALL_VOICE_ENABLE"] = "1"
        val before = ConfigManager.instance.startInitBean
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        awaitMain { ConfigManager.instance.startInitBean.let { it != null && it !== before } }
        shadowOf(app).clearNextStartedActivities()
        // The row is built again after the reload, then tapped.
        row = row(100002)
        row.performClick()
        assertEquals(listOf(100002, 1), started().let { listOf(it.getIntExtra("memberId", 0), it.getIntExtra("callType", 0)) })
    }

    @Test
    fun roomInvitationFromTheQuickChatOpensTheRoom() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Opens 小鹿's own room, id 1, from the host.
        TpRoomActivity.start(host, null, 1) // 小鹿's room
        Robolectric.buildActivity(TpRoomActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        awaitMain { RoomState.getCurrentRoomId() == 1 }
        TpQuickChatDialogActivity.start(host, 100003)
        val quick = Robolectric.buildActivity(TpQuickChatDialogActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The quick chat shows 糖糖 once loaded; btnExit sends the invitation.
        awaitMain { quick.findViewById<TextView>(R.id.tvName).text == "糖糖" }
        quick.findViewById<View>(R.id.btnExit).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "邀请成功" }
        // Leaves the room before switching to the invitee.
        TpRoomManager.leave()

        server.launchAs("13300133000") // 糖糖
        // Waits for the chat with 小鹿 (100001) to hold the invitation.
        awaitChat(100001)
        val row = row(100001)
        assertEquals(listOf("小鹿邀请你进入房间", "深夜电台", "进入房间"), visibleTexts(row))
        assertEquals("[进房邀请]", summary(100001))
        shadowOf(app).clearNextStartedActivities()
        row.findViewById<View>(R.id.enterText).performClick()
        val room = started()
        assertEquals(TpRoomActivity::class.java.name, room.component!!.className)
        // The invite carries the room's number 8001 and its id 1.
        assertEquals(listOf(8001, 1), listOf(room.getIntExtra("roomNo", 0), room.getIntExtra("roomId", 0)))
    }

    @Test
    fun userCardOpensTheProfile() {
        receive(100003, UserInfoCardMessage().apply { content = """{"memberId":100003,"nickName":"糖糖","age":22,"city":"杭州"}""" })
        val row = row(100003)
        assertEquals(listOf("糖糖", "22岁 · 杭州"), visibleTexts(row))
        assertEquals("", summary(100003))
        // Tapping the card opens the profile of the member in the card.
        row.findViewById<View>(R.id.card).performClick()
        val profile = started()
        assertEquals(UserInfoActivity::class.java.name, profile.component!!.className)
        assertEquals(100003, profile.getIntExtra("memberId", 0))
    }

    @Test
    fun aiRecommendationShowsItsMembersAndOpensChatOrProfile() {
        receive(200001, AiAssociateRecommendMessage().apply {
            title = "为你推荐"; desc = "她们也在线"
            // Two members; only the first has realPersonStatus 1, so one 真人 tag shows, and the
            // third slot stays hidden.
            recommendList = """[{"id":100003,"realPersonStatus":1},{"id":100004,"realPersonStatus":0}]"""
        })
        val row = row(200001)
        assertEquals(listOf("为你推荐", "她们也在线", "真人", "私聊", "私聊"), visibleTexts(row))
        assertFalse(row.findViewById<View>(R.id.view3Group).isShown)
        assertEquals("真人推荐", summary(200001))
        row.findViewById<View>(R.id.view2Button).performClick()
        // The second member's button opens the private chat, whose partner is in the URI query.
        assertEquals("100004", started().data!!.getQueryParameter("targetId"))
        row.findViewById<View>(R.id.view1Head).performClick()
        // The first member's head opens the profile.
        assertEquals(100003, started().getIntExtra("memberId", 0))
    }

    private fun fateBell() = FateBellMessage().apply {
        // zqContent is a template: {0} is replaced by params[0].text, giving 阿杰敲响了你的缘分铃.
        memberId = 100002; content = "有人敲响了缘分铃"; zqContent = """{"content":"{0}敲响了你的缘分铃","params":[{"text":"阿杰"}]}"""
    }

    @Test
    fun fateBellShowsTheMatchToHerAndTheAvatarsToHim() {
        receive(100002, fateBell())
        // As 小鹿, gender 2, the row shows the filled template.
        assertEquals(listOf("阿杰敲响了你的缘分铃"), visibleTexts(row(100002)))
        assertEquals("【缘分匹配】有人敲响了缘分铃", summary(100002))
        // Logs in again as 阿杰; me now holds his member.
        me = server.loginAs("13900139000") // 阿杰, gender 1
        receive(100001, fateBell())
        // For gender 1 the row shows a fixed line instead of the template, and the summary keeps
        // only the prefix.
        assertEquals(listOf("来自缘分匹配，一起聊聊吧"), visibleTexts(row(100001)))
        assertEquals("【缘分匹配】", summary(100001))
    }
}
