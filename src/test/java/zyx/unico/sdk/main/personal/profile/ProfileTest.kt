/*
 * Exercises UserInfoActivity, the member profile screen: following, unfollowing and blocking
 * another member, becoming a woman's first guard, the member's own profile with its video and
 * voice entries, playback of an approved voice signature, and the long start form that opens the
 * posts page. openProfile starts the screen from home and waits until the room number is filled,
 * which marks the profile as loaded. Server state is set up through its helpers or the app's own
 * API before the screen opens, and results are checked both on screen and in the server's records.
 */
package zyx.unico.sdk.main.personal.profile

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.AccountManager
import app.api.ApiCallback
import app.utils.FileUploader
import app.member.RelationViewModel
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.POSITIVE
import standin.awaitMain
import standin.dialogMessage
import standin.loginAs
import standin.nextStarted
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.tapDialogButton
import standin.text
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.main.personal.voicesign.VoiceSignatureActivity
import standin.stopWhenAnswered
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /**
     * An empty room number means the profile has not arrived yet.
     */
    private fun openProfile(memberId: Int): UserInfoActivity {
        UserInfoActivity.start(open(IndexActivity::class.java), memberId)
        return openStarted(UserInfoActivity::class.java).also { page -> awaitMain { page.text(R.id.roomNoView).isNotEmpty() } }
    }

    @Test
    fun anotherMembersProfileFollowUnfollowAndBlock() {
        server.loginAs("13800138000")
        server.issueToken(server.user(100004)) // 阿木 is logged in somewhere, so online
        val page = openProfile(100004)
        assertTrue(page.text(R.id.nickNameView).startsWith("阿木"))
        assertEquals("ID:8000004", page.text(R.id.roomNoView))
        assertEquals("在线", page.text(R.id.statusText))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.statusText).visibility)

        page.tap(R.id.layFollow)
        awaitMain { page.text(R.id.followText) == "已关注" }
        // Following appends 100004 after the already followed 100002 in member 100001's list.
        assertEquals(listOf(100002, 100004), server.user(100001).follows)
        // The viewed member's fan count rises to 1 on screen.
        assertEquals("Ta关注 0    粉丝 1", page.text(R.id.followView))
        page.tap(R.id.layFollow)
        awaitMain { page.text(R.id.followText) == "关注" }
        assertEquals(listOf(100002), server.user(100001).follows)

        page.tap(R.id.imgvMore)
        assertEquals(listOf("关注", "设置备注名", "设置聊天背景（限VIP）", "对他隐身（限VIP）", "举报", "拉黑", "取消"), sheetItems())
        tapSheetItem("拉黑")
        assertEquals("确定要将阿木拉黑吗？拉黑后Ta将无法关注你、给你发消息", dialogMessage())
        tapDialogButton(POSITIVE)
        // The block lands first in the blacklist; the toast and the reloaded relation are awaited
        // separately since they arrive asynchronously.
        awaitMain { server.user(100001).blacklist.first() == 100004 }
        awaitMain { ShadowToast.getTextOfLatestToast() == "已拉黑" }
        awaitMain { ViewModelProvider(page)[RelationViewModel::class.java].userInfo.value?.blackT2u == 1 } // loaded again
        page.tap(R.id.imgvMore)
        // After the reload the sheet offers unblocking instead.
        assertTrue("取消拉黑" in sheetItems())
    }

    @Test
    fun aManBecomesTheFirstGuardOfAWomanWithNone() {
        server.loginAs("13900139000") // 阿杰, a man
        val page = openProfile(100001)
        awaitMain { page.findViewById<View>(R.id.shBg).isShown } // the block without a guard: its frame alone
        // The guard name is INVISIBLE, not GONE, so it keeps its space in the frame.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.shNameView).visibility)
        page.tap(R.id.layoutSH)
        tapDialogButton(POSITIVE)
        awaitMain { ShadowToast.getTextOfLatestToast() == "守护成功" }
        // The server records the logged-in man, 100002, as her guard.
        assertEquals(100002, server.relation.guard(100001).id)
        val again = openProfile(100001)
        // A fresh profile shows the new guard's name.
        awaitMain { again.text(R.id.shNameView) == "阿杰" && again.findViewById<View>(R.id.shNameView).isShown }
    }

    @Test
    fun theHomeOpensTheMembersOwnProfile() {
        server.loginAs("13800138000")
        open(IndexActivity::class.java).tap(R.id.profileEntry)
        val page = openStarted(UserInfoActivity::class.java)
        awaitMain { page.text(R.id.roomNoView) == "ID:8000001" }
        assertTrue(page.text(R.id.nickNameView).startsWith("小鹿"))
        // The follow control is hidden on the member's own profile.
        assertEquals(View.GONE, page.findViewById<View>(R.id.layFollow).visibility)
        awaitMain { "我的视频（1） ›" in visibleTexts(page.findViewById(R.id.viewPager)) }
        assertTrue("录制语音签名 ›" in visibleTexts(page.findViewById(R.id.viewPager)))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.recordPrompt).visibility) // no voice signature yet
        page.tap(R.id.userInfoView)
        // With no voice signature, tapping the voice area opens recording.
        nextStarted(VoiceSignatureActivity::class.java)
    }

    @Test
    fun aMembersApprovedVoiceSignaturePlaysOnTheirProfile() {
        server.loginAs("13800138000")
        var saved = false
        // Uploads a file built by videoFile, then saves its address as a 7-second voice; the
        // server then approves it.
        FileUploader.upload(videoFile("voice.m4a", 7000).absolutePath) { _, _, _, urls ->
            AccountManager.getInstance().uploadVoice(urls[0], 7, object : ApiCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    saved = true
                }
            })
        }
        awaitMain { saved }
        server.voice.approve(100001)
        // Logs in as another member, who views 100001's profile.
        server.loginAs("13300133000")
        // Every player reports a 7000 ms length, and the create listener collects every player
        // made, so the test can count how many start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(7000, 0) }
        val players = CopyOnWriteArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val page = openProfile(100001)
        awaitMain { page.findViewById<View>(R.id.userInfoView).visibility == View.VISIBLE }
        // 7000 ms shows as 7''.
        assertEquals("7''", page.text(R.id.durationText))
        repeat(2) { // tapped twice while the voice downloads
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            page.findViewById<View>(R.id.userInfoView).performClick()
        }
        val icon = page.findViewById<ImageView>(R.id.playIcon)
        // The icon switches to the pause image once playback starts.
        awaitMain { shadowOf(icon.drawable).createdFromResId == R.mipmap.voice_file_play_to_pause }
        Thread.sleep(300) // time for a second download
        awaitMain { true }
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED), players.map { it.state }) // one voice plays
    }

    @Test
    fun theSixArgumentFormOpensTheMembersPostsWithOneMarked() {
        server.loginAs("13800138000")
        // Opens member 100002 with the six-argument form; the pager must settle on page 1 and show
        // the posts.
        UserInfoActivity.start(open(IndexActivity::class.java), 100002, "DynamicTipsMessage", 0, R.string.user_dynamic, 1)
        val page = openStarted(UserInfoActivity::class.java)
        val pager = page.findViewById<ViewPager>(R.id.viewPager)
        awaitMain { pager.currentItem == 1 && visibleTexts(pager).any { it.startsWith("有人一起打球吗？") } }
        val posts = visibleTexts(pager).takeLast(2) // the posts page follows the basic-data page
        // Each post's text starts with its body followed by a line break.
        assertTrue(posts[0].startsWith("有人一起打球吗？\n") && posts[1].startsWith("周末去海边，风很大［图片"))
    }
}
