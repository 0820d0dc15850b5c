/*
 * Drives room 1's screen and the quick-chat dialog against a local test server that each test
 * starts. Members log in by phone and open the room. They tap chat rows to open member cards and
 * act through them, while the asserts check both the rows shown and the state the server recorded.
 * Every activity built is recorded so the teardown can destroy it. Because server answers arrive
 * on other threads, the waits run the main looper through awaitMain. poll advances three seconds
 * of looper time.
 */
package audio.lpt.room

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.room.TpRoomManager
import audio.lpt.room.quick.TpQuickChatDialogActivity
import com.hiquan.R
import live.chat.ui.GiftMessageViewHolder
import live.chat.ui.JoinMessageViewHolder
import live.chat.ui.TextMessageViewHolder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.awaitAnswers
import standin.awaitMain
import standin.loginAs
import standin.open as openChat
import standin.awaitChat
import standin.launchAs
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.personal.profile.userinfo.album.NewAlbumEditActivity
import java.io.File
import java.net.URL
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class TpRoomTest {
    private val server = startAppServer()

    /**
     * Controllers for every activity a test builds through open, kept so stop can destroy them.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @After
    fun stop() {
        screens.forEach { it.destroy() }
        TpRoomManager.leave()
        server.stopWhenAnswered()
    }

    /**
     * Builds the activity of cls from an optional intent and runs it through setup. The controller
     * is recorded in screens before setup.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

    /**
     * The default phone logs in member 100001, the room's host, as the kick and invite tests rely
     * on. The room is started from a plain FragmentActivity and built from the intent the host
     * recorded.
     */
    private fun openRoom(phone: String = "13800138000"): TpRoomActivity {
        server.loginAs(phone)
        val host = open(FragmentActivity::class.java)
        TpRoomActivity.start(host, null, 1)
        val room = open(TpRoomActivity::class.java, shadowOf(host).nextStartedActivity)
        // Returns only once the seeded chat message is shown, so callers start with the chat
        // loaded.
        awaitMain { room.rows().contains("糖糖：晚上好呀") }
        return room
    }

    private fun TpRoomActivity.list() = findViewById<RecyclerView>(R.id.list)

    /**
     * Yields an empty list while the list view cannot be found, for example once the screen's
     * views are gone.
     */
    private fun TpRoomActivity.rows() = findViewById<RecyclerView?>(R.id.list)?.let(::visibleTexts).orEmpty()

    private fun View.tap() {
        // Advances the shadow clock one second before each click, so successive taps are a second
        // apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        performClick()
    }

    /** Taps the chat row of the member's message and returns the member card that opens. */
    private fun TpRoomActivity.openCard(row: Int): View {
        // row is the adapter position. The !! fails if that row is not laid out.
        list().findViewHolderForAdapterPosition(row)!!.itemView.tap()
        // The card is the fragment tagged TpRoomUserCardDialog. It counts as ready once its text1
        // holds the member's loaded details.
        awaitMain { supportFragmentManager.findFragmentByTag("TpRoomUserCardDialog")?.view?.findViewById<TextView>(R.id.text1)?.text?.isNotEmpty() == true }
        return supportFragmentManager.findFragmentByTag("TpRoomUserCardDialog")!!.requireView()
    }

    private fun AlertDialog.choose(text: String) {
        val items = listView
        // first throws if no item has that text.
        val position = (0 until items.adapter.count).first { items.adapter.getItem(it) == text }
        // Clicks the item with its own view from the adapter, at its position.
        items.performItemClick(items.adapter.getView(position, null, items), position, 0)
    }

    @Test
    fun theChatShowsJoinTextAndAdminRemovedRows() {
        val room = openRoom()
        // Rows in order: the room notice, the seeded message, then the logged-in member's join
        // row.
        awaitMain { room.rows().size == 3 }
        assertEquals(listOf("公告：欢迎来到深夜电台，文明聊天", "糖糖：晚上好呀", "小鹿 进入了房间"), room.rows())
        assertTrue(room.list().findViewHolderForAdapterPosition(2) is JoinMessageViewHolder)

        room.findViewById<EditText>(R.id.input).setText("大家好")
        room.findViewById<View>(R.id.send).tap()
        awaitMain { room.rows().last() == "小鹿[房主]：大家好" }

        // Removing 100004 as a manager through TpRoomManager adds a fifth row at position 4.
        // Positions 0 to 3 hold the notice, the seeded message, the join row and the sent message.
        // The new row is drawn as text, and the server drops the id.
        TpRoomManager.removeManager(1, 100004)
        awaitMain { room.rows().last() == "阿木 [管理员] 被主播取消房间管理员" }
        assertTrue(room.list().findViewHolderForAdapterPosition(4) is TextMessageViewHolder)
        assertFalse(server.rooms.room(1).managerIds.contains(100004))
    }

    @Test
    fun theCardShowsTheMemberFollowsAndMentions() {
        val room = openRoom()
        // Row 1 is the seeded message from member 100003, so the card describes that member.
        val card = room.openCard(1)
        assertTrue(card.findViewById<TextView>(R.id.text1).text.startsWith("糖糖 ♀"))
        assertEquals("Hiquan8000003", card.findViewById<TextView>(R.id.text2).text.toString())

        // The follow button is tapped only after it becomes enabled.
        awaitMain { card.findViewById<View>(R.id.follow).isEnabled }
        card.findViewById<View>(R.id.follow).tap()
        awaitMain { card.findViewById<TextView>(R.id.follow).text == "已关注" }
        assertTrue(server.user("13800138000").follows.contains(100003))

        // text31 closes the card and puts an @-mention of the member, followed by a space, into
        // the input.
        card.findViewById<View>(R.id.text31).tap()
        awaitMain { room.supportFragmentManager.findFragmentByTag("TpRoomUserCardDialog") == null }
        assertEquals("@糖糖 ", room.findViewById<EditText>(R.id.input).text.toString())
    }

    @Test
    fun theCardsGiftGoesToThatMemberFromTheRoomsBackpack() {
        val room = openRoom()
        room.openCard(1).findViewById<View>(R.id.gift).tap()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Looks the gift dialog up again on each call, since it does not exist when the helper is
        // defined.
        val gift = { room.supportFragmentManager.findFragmentByTag("TpRoomGiftToSingleDialog")?.view }
        awaitMain { gift()?.let { "棒棒糖" in visibleTexts(it) } == true }
        assertEquals("送礼物给 糖糖", gift()!!.findViewById<TextView>(R.id.title).text.toString())
        (gift()!!.findViewById<ViewGroup>(R.id.giftPage).textView("棒棒糖")!!.parent as View).performClick()
        gift()!!.findViewById<View>(R.id.sendButton).performClick()
        awaitMain { server.gift.given.isNotEmpty() }
        // Exactly one gift is recorded, to member 100003, with refer 4.
        assertEquals(listOf(100003, 4), server.gift.given.single().let { listOf(it.toId, it.refer) })
    }

    /**
     * Depth-first search over the view tree. It returns the first TextView whose text equals text,
     * or null.
     */
    private fun View.textView(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
        else -> null
    }

    @Test
    fun tappingYourOwnJoinRowShowsYourCardWithoutActions() {
        // Row 2 is the logged-in member's own join row. Their card hides both the menu and the
        // action bar.
        val card = openRoom().openCard(2)
        assertEquals("小鹿 ♀", card.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals(View.GONE, card.findViewById<View>(R.id.menu).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.actions).visibility)
    }

    @Test
    fun theHostKicksAMemberFromTheCardsMenu() {
        val room = openRoom()
        room.openCard(1).findViewById<View>(R.id.menu).tap()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener with its item of id 1, without drawing the popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).choose("踢出房间")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { room.rows().last() == "糖糖 被踢出房间" }
        // The server's list of members inside room 1 no longer holds 100003.
        assertFalse(server.rooms.room(1).inside.contains(100003))
        assertEquals("已踢出房间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMemberWhoIsNotTheHostReportsFromTheMenu() {
        // For the second phone's member, the same menu tap starts ReportActivity instead of a
        // popup. The intent carries the card member's id as targetId.
        val room = openRoom("13300133000")
        room.openCard(1).findViewById<View>(R.id.menu).tap()
        val report = shadowOf(room).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(100003, report.getIntExtra("targetId", 0))
    }

    /**
     * The quick chat is built from the intent that the host recorded for it.
     */
    private fun openQuickChat(host: FragmentActivity, memberId: Int): TpQuickChatDialogActivity {
        TpQuickChatDialogActivity.start(host, memberId)
        return open(TpQuickChatDialogActivity::class.java, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun theQuickChatBarShowsTheMemberAndInvitesThemIntoTheRoom() {
        val chat = openQuickChat(openRoom(), 100002)
        awaitMain { chat.findViewById<TextView>(R.id.tvName).text == "阿杰" }
        // After tapping btnExit inside the room, the server records a single invite in room 1 from
        // 100001 to 100002.
        chat.findViewById<View>(R.id.btnExit).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "邀请成功" }
        assertEquals(mapOf("from" to 100001, "to" to 100002), server.rooms.room(1).invites.single())
        // ivBack finishes the quick-chat activity.
        chat.findViewById<View>(R.id.ivBack).tap()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun outsideARoomTheInviteSaysSo() {
        server.loginAs("13800138000")
        val chat = openQuickChat(open(FragmentActivity::class.java), 100002)
        awaitMain { chat.findViewById<TextView>(R.id.tvName).text == "阿杰" }
        // With no room open, btnExit shows its toast straight away: the check runs right after the
        // click with no wait.
        chat.findViewById<View>(R.id.btnExit).performClick()
        assertEquals("你已经离开房间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theQuickChatPanelOpensTheGiftPanel() {
        server.loginAs("13800138000")
        val chat = openQuickChat(open(FragmentActivity::class.java), 100002)
        chat.findViewById<View>(R.id.more).tap()
        chat.findViewById<View>(R.id.layGift).tap()
        awaitMain { chat.supportFragmentManager.findFragmentByTag("GiftDialogFragment") != null }
        // Opening the gift fragment hides the quick chat's panel.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.panel).visibility)
    }

    @Test
    fun toAMemberSheIsInvisibleToTheQuickChatPanelOnlySaysSo() {
        // Sets vipFlag to 3 on the server's record of the member. Then, from another client, marks
        // the member as invisible to 100002.
        val me = server.loginAs("13800138000").apply { vipFlag = 3 }
        onPhone(server.issueToken(me), "member/invisible", "memberId" to "100002", "invisible" to "1")
        val chat = openQuickChat(open(FragmentActivity::class.java), 100002)
        // Lets the quick chat's own requests finish before the panel is used.
        awaitAnswers()
        chat.findViewById<View>(R.id.more).tap()
        chat.findViewById<View>(R.id.layGift).tap()
        // A condition that is always true idles the main looper once.
        awaitMain { true }
        assertEquals(chat.getString(R.string.onlineInvisibleEnableToast), ShadowToast.getTextOfLatestToast())
        // The invisible case shows the resource toast, and no gift fragment is added.
        assertEquals(null, chat.supportFragmentManager.findFragmentByTag("GiftDialogFragment"))
    }

    /** The picture views of the chat's image rows. */
    private fun android.app.Activity.images() = findViewById<LinearLayout>(R.id.rc_list).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.imgMessage) }
    }

    /** Opens the quick chat panel's album menu and chooses [item]. */
    private fun TpQuickChatDialogActivity.album(item: String) {
        // more opens the panel and layAlbum opens the album's list dialog, from which item is
        // chosen.
        findViewById<View>(R.id.more).tap()
        findViewById<View>(R.id.layAlbum).tap()
        (ShadowDialog.getLatestDialog() as AlertDialog).choose(item)
    }

    @Test
    fun aMembersCardOpensTheQuickChatWhoseAlbumPhotosAndDevicePicturesGoToTheirPrivateChat() {
        // Starts the app as the host so the IM client connects. The pictures can then reach the
        // other member's chat.
        server.launchAs("13800138000")
        val room = openRoom()
        room.openCard(1).findViewById<View>(R.id.chat).tap()
        val chat = open(TpQuickChatDialogActivity::class.java, shadowOf(room).nextStartedActivity)
        awaitMain { chat.findViewById<TextView>(R.id.tvName).text == "糖糖" }
        chat.album("我的靓照")
        val album = open(NewAlbumEditActivity::class.java, shadowOf(chat).nextStartedActivity)
        val photos = album.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until both album photos are bound, then picks the first one and confirms with
        // done.
        awaitMain { photos.adapter!!.itemCount == 2 && photos.findViewHolderForAdapterPosition(1) != null }
        photos.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        album.findViewById<View>(R.id.done).tap()
        // two pictures from the phone, each through the system picker
        for ((w, h) in listOf(232 to 100, 100 to 412)) {
            chat.album("系统相册")
            // Writes a blank PNG of w by h into the cache. The 232×100 picture halves to 116×50 to
            // fit the bubble's width. The 100×412 one halves to 50×206 to fit its height. These
            // are the sizes the final assertion expects.
            val file = File(chat.cacheDir, "$w.png").apply { outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
            // Answers the picker intent the chat started with RESULT_OK and the file's URI.
            shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Three image rows: the album photo plus the two device pictures.
        awaitMain { chat.images().size == 3 }
        // 糖糖's phone: the pictures came through the server, on the file host, into her chat with 小鹿
        awaitMain { server.im.inbox(100003).count { it.objectName == "HQ:CustomImage" } == 3 }
        val urls = server.im.inbox(100003).filter { it.objectName == "HQ:CustomImage" }.map { JSONObject(it.content).getString("url") }
        // Every image URL points under the server's files path and downloads as non-empty.
        assertTrue(urls.all { it.startsWith(server.url() + "files/") && URL(it).readBytes().isNotEmpty() })
        // Restarts the app as the second phone's member, who opens the chat with 100001 and waits
        // for the three messages.
        server.launchAs("13300133000")
        awaitChat(100001, 3)
        // each fitted into the 116×206 bubble by its size (the two uploads may finish in either order)
        assertEquals(setOf(116 to 50, 50 to 206), openChat(100001).images().drop(1).map { it.layoutParams.width to it.layoutParams.height }.toSet())
    }

    /** Calls the server from another phone, logged in with [token]. */
    private fun onPhone(token: String, path: String, vararg params: Pair<String, String>) {
        val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        // Posts the form with the token header and runs it synchronously. The response is closed
        // unread.
        OkHttpClient().newCall(Request.Builder().url(server.url() + path).header("token", token).post(form).build()).execute().close()
    }

    /** Lets the room chat's next poll come. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun theHostLeavingEndsTheRoomForTheMembersInside() {
        // A non-host member is inside. The host enters and leaves from another client with a
        // freshly issued token.
        val room = openRoom("13300133000")
        val host = server.issueToken(server.user("13800138000"))
        onPhone(host, "room/enter", "roomId" to "1")
        onPhone(host, "room/leave", "roomId" to "1")
        // Each check polls first, so the room learns of the host leaving and finishes.
        awaitMain { poll(); room.isFinishing }
        assertEquals("房主已离开，房间已关闭", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun afterTheHostLeavesOthersAreRefusedUntilTheHostIsBack() {
        openRoom().findViewById<View>(R.id.back).tap()
        // Destroys the host's room screen and removes it from screens, so the teardown does not
        // destroy it a second time.
        screens.removeAt(screens.size - 1).destroy()
        // The host leaving ends the live session: the room's server messages gain a liveEnd entry.
        awaitMain { server.rooms.room(1).messages.any { it["type"] == "liveEnd" } }
        server.loginAs("13300133000")
        val home = open(FragmentActivity::class.java)
        TpRoomActivity.start(home, null, 1)
        val refused = open(TpRoomActivity::class.java, shadowOf(home).nextStartedActivity)
        awaitMain { refused.isFinishing }
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast())
        // The host can reopen the room. After that, the second phone's member is let in again.
        assertFalse(openRoom().isFinishing)
        assertFalse(openRoom("13300133000").isFinishing)
    }

    @Test
    fun aGiftGivenInTheRoomShowsInItsChatOneRowPerCombo() {
        val room = openRoom("13300133000")
        // The host enters from another client, and its join row becomes the last row. The gift is
        // sent from that row's card.
        onPhone(server.issueToken(server.user("13800138000")), "room/enter", "roomId" to "1")
        awaitMain { poll(); room.rows().last() == "小鹿 进入了房间" }
        room.openCard(room.rows().size - 1).findViewById<View>(R.id.gift).tap()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val gift = { room.supportFragmentManager.findFragmentByTag("TpRoomGiftToSingleDialog")?.view }
        awaitMain { gift()?.let { "玫瑰" in visibleTexts(it) } == true }
        (gift()!!.findViewById<ViewGroup>(R.id.giftPage).textView("玫瑰")!!.parent as View).performClick()
        gift()!!.findViewById<View>(R.id.sendButton).performClick()
        awaitMain { poll(); room.rows().last() == "糖糖 送给 小鹿 玫瑰 x1" }
        gift()!!.findViewById<View>(R.id.sendButton).performClick()
        // A second send of the same gift updates the one row to x2 instead of adding another, so
        // only one gift row exists.
        awaitMain { poll(); room.rows().last() == "糖糖 送给 小鹿 玫瑰 x2" }
        assertEquals(1, room.rows().count { " 送给 " in it })
        assertTrue(room.list().findViewHolderForAdapterPosition(room.rows().size - 1) is GiftMessageViewHolder)
    }
}
