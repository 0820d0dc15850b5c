/*
 * Drives the dynamic square against a started app server: the hot list's rows, the follow tab, and
 * the unread-message hint row. Each test logs in as a known member, builds the activities with
 * Robolectric from the intents earlier screens recorded, and reads the lists after rows forces a
 * layout tall enough for every expected item. followTab switches the ViewPager to its second page
 * and picks that page's list through findViewsWithRecycler. menuItems and tapMenuItem read and tap
 * the list of whatever AlertDialog shows last; the publish tests in this package use them for the
 * add-media menu.
 */
package zyx.unico.sdk.main.dynamic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hiquan.R
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.awaitMain
import standin.loginAs
import standin.open
import standin.openStarted
import standin.tap
import standin.text
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.profile.userinfo.UserInfoActivity
import zyx.unico.sdk.widgets.pub.PhotoViewerActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class DynamicFeedTest {
    /**
     * JUnit builds one test-class instance per test method, so each test gets its own server, and
     * logins and posts do not carry across tests.
     */
    private val server = startAppServer()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun theFeedListsTheServersPostsWithTheirPictures() {
        server.loginAs("13800138000")
        // The home screen is built only to click its square entry; the square is then built from
        // the intent that click recorded, so it gets the extras the home screen sent.
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        home.findViewById<View>(R.id.dynamicSquare).performClick()
        val square = Robolectric.buildActivity(DynamicSquareActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val hot = square.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows, one per post in this member's feed; rows[1] is the member's own post, as its
        // hidden private-message button shows below.
        val rows = hot.rows(3)
        assertTrue(visibleTexts(rows[0]).containsAll(listOf("阿杰", "有人一起打球吗？")))
        // A text-only post collapses its whole picture block with GONE instead of leaving empty
        // space.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.layPictures).visibility)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.pic11).visibility)
        // no private-message button on one's own post
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.take(2).map { it.findViewById<View>(R.id.letterButtonText).visibility })
        // a picture opens the photo viewer, a name the private chat
        rows[2].findViewById<View>(R.id.pic32).performClick()
        assertEquals(PhotoViewerActivity::class.java.name, shadowOf(square).nextStartedActivity.component!!.className)
        rows[0].findViewById<View>(R.id.letterButtonText).performClick()
        // The chat intent carries its partner in the URI query, not as an extra; 100002 is the
        // author of rows[0].
        assertEquals("100002", shadowOf(square).nextStartedActivity.data!!.getQueryParameter("targetId"))
        // These four cells of the third post's grid cover both ways of hiding: INVISIBLE keeps the
        // cell's space in the grid, GONE gives it up.
        val grid = listOf(R.id.pic31, R.id.pic34, R.id.pic35, R.id.pic37).map { rows[2].findViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE), grid)
        assertEquals("周末去海边，风很大", rows[2].findViewById<android.widget.TextView>(R.id.txtDynamicPopularContent).text.toString())
        // The like and comment views are TextViews whose text is the count, one each for this
        // post.
        assertEquals(listOf("1", "1"), listOf(R.id.imgDynamicPopularLike, R.id.imgDynamicPopularComment).map { rows[2].findViewById<android.widget.TextView>(it).text.toString() })

        // the follow tab: only the posts of the members 小鹿 follows (阿杰)
        assertEquals(2, square.followTab().rows(2).size)
    }

    @Test
    fun followingAMemberFromTheirProfilePutsTheirPostsInTheFollowTab() {
        server.loginAs("13300133000") // 糖糖 follows nobody
        val square = open(DynamicSquareActivity::class.java)
        // Tapping the head on the first hot row opens its author's profile, here 阿杰's.
        tap(square.findViewById<RecyclerView>(R.id.recyclerView).rows(3)[0].findViewById(R.id.imgDynamicPopularHead)) // 阿杰's post
        val profile = openStarted(UserInfoActivity::class.java)
        // Waits for the loaded profile to read 关注 (not followed), so the tap starts from a known
        // state.
        awaitMain { profile.text(R.id.followText) == "关注" }
        profile.tap(R.id.layFollow)
        awaitMain { profile.text(R.id.followText) == "已关注" }
        // A newly opened square, so its follow tab loads after the follow took effect; both of
        // 阿杰's posts appear, in the same order as in the hot list.
        val follow = open(DynamicSquareActivity::class.java).followTab().rows(2)
        assertEquals(listOf("有人一起打球吗？", "周末去海边，风很大"), follow.map { it.findViewById<TextView>(R.id.txtDynamicPopularContent).text.toString() })
    }

    /**
     * Moves to page 1 and waits until the pager holds two lists, then takes the second one found
     * while searching the pager's children in order.
     */
    private fun DynamicSquareActivity.followTab(): RecyclerView = findViewById<ViewPager>(R.id.viewPager).let { pager ->
        pager.currentItem = 1
        awaitMain { pager.findViewsWithRecycler().size == 2 }
        pager.findViewsWithRecycler()[1]
    }

    @Test
    fun newCommentsAndLikesShowAsAHintUntilTapped() {
        server.loginAs("13900139000")
        val square = Robolectric.buildActivity(DynamicSquareActivity::class.java).setup().get()
        // Four rows: the unread hint on top, then the member's three posts.
        val hint = square.findViewById<RecyclerView>(R.id.recyclerView).rows(4)[0]
        assertEquals(listOf("2条新消息"), visibleTexts(hint))
        hint.findViewById<View>(R.id.txtHint).performClick()
        // The tap clears the server's unread count for 100002, the logged-in 阿杰; the item count is
        // read only after that.
        awaitMain { server.dynamic.unread(100002) == 0 }
        // 3 is the 4 rows minus the hint, so the hint left the adapter, not just the screen.
        assertEquals(3, square.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}

/** Lays the list out and returns its rows, once it shows [count]. */
fun RecyclerView.rows(count: Int): List<View> {
    // Measure and layout repeat on every poll, so items the adapter gained since the last pass are
    // laid out before the count is checked.
    awaitMain {
        // A RecyclerView only creates children for items inside its bounds; the exact 20000 px
        // height leaves room for every item to get one.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        childCount >= count
    }
    // Returns every laid-out child, which can be more than count; callers use the first rows.
    return (0 until childCount).map { getChildAt(it) }
}

/**
 * Depth-first search that stops at each RecyclerView without descending into it, so a list's own
 * item views are never searched; results follow child order.
 */
fun View.findViewsWithRecycler(): List<RecyclerView> = when (this) {
    is RecyclerView -> listOf(this)
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsWithRecycler() }
    else -> emptyList()
}

/** The items of the menu dialog on top. */
fun menuItems(): List<String> = (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { list ->
    (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
}

/** Taps the item [text] of the menu dialog on top. */
fun tapMenuItem(text: String) {
    // Only an AlertDialog works here; the cast fails for any other latest dialog.
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    // text must match an item string exactly as menuItems returns it.
    val i = menuItems().indexOf(text)
    // performItemClick needs a row view, so one is made from the adapter; the click then reaches
    // the dialog's item listener as a real tap would.
    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
}
