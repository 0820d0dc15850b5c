/*
 * Checks that the close-friends screen lists conversations. It connects the IM client first,
 * inserts incoming messages for two members straight into the local store with staggered times,
 * then polls the screen's list until both rows appear and reads the name from each.
 */
package zyx.unico.sdk.main.letter.conversationlist

import android.widget.ListView
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.awaitMain
import standin.loginAs
import standin.open
import standin.startAppServer
import standin.visibleTexts
import zyx.unico.sdk.main.closefriend.CloseFriendActivity
import zyx.unico.sdk.sdk.rong.IMInitializer
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class MessageCloseFriendTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun theCloseFriendsPageListsItsMembers() {
        server.loginAs("13900139000") // 阿杰, connected
        IMInitializer.connect()
        // The messages below are inserted only after the connection status reads CONNECTED.
        awaitMain { RongIMClient.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED }
        // Sent time is offset by i seconds, so 100003 is newest and 100004 a second older. The
        // expected order shows newest first.
        listOf(100003 to "糖糖", 100004 to "阿木").forEachIndexed { i, (id, name) ->
            RongIM.getInstance().refreshUserInfoCache(UserInfo("$id", name, null))
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "$id", "$id",
                Message.ReceivedStatus(0), TextMessage.obtain("你好"), System.currentTimeMillis() - i * 1000L, null)
        }
        val host = open(CloseFriendActivity::class.java)
        lateinit var list: ListView
        // `also` captures the list while polling, which only ends once exactly two rows are
        // attached.
        awaitMain { host.findViewById<ListView>(R.id.rc_list)?.also { list = it }?.childCount == 2 }
        // A row's first visible text is the member's name.
        val names = (0 until 2).map { visibleTexts(list.getChildAt(it)).first() }
        assertEquals(listOf("糖糖", "阿木"), names)
    }
}
