/*
 * Checks the chat-up purchase dialog opened from the greeting settings against a local test
 * server. The seeded member starts with 5 chat-ups left and 1280 coins, at 10 coins per chat-up. A
 * valid buy adds chat-ups and takes coins. Buys of nothing or beyond the balance are refused. The
 * heart-level link closes the dialog and opens the level screen.
 */
package pa.jallalix

import android.widget.EditText
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.latestDialog
import standin.loginAs
import standin.open
import standin.openStarted
import standin.startAppServer
import standin.tap
import standin.text
import zyx.unico.sdk.main.chatup.ChatupSettingsActivity
import zyx.unico.sdk.main.personal.heartlevel.GirlHeartLevelActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class JallaLixDialogTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** Opens the greeting settings with today's chat-ups, then the purchase dialog from there. */
    private fun openShop(): Pair<ChatupSettingsActivity, JallaLixDialog> {
        server.loginAs("13800138000")
        val settings = open(ChatupSettingsActivity::class.java)
        // Waits until the server's count of today's remaining chat-ups is shown.
        awaitMain { settings.text(R.id.todayText) == "今日剩余搭讪：5条" }
        settings.tap(R.id.buyButton)
        val dialog = latestDialog() as JallaLixDialog
        // The dialog is ready once the price per chat-up and the balance are loaded into its tips.
        awaitMain { dialog.findViewById<TextView>(R.id.bottomTips).text.startsWith("每条搭讪10金币，当前余额1280金币") }
        return settings to dialog
    }

    private fun JallaLixDialog.enter(count: String) = findViewById<EditText>(R.id.inputJallaLixCount).setText(count)

    private fun JallaLixDialog.total() = findViewById<TextView>(R.id.totalText).text.toString()

    @Test
    fun todaysChatUpsAreShownAndABuyAddsToThemForCoins() {
        val (settings, dialog) = openShop()
        // With nothing entered, the total is 0 coins.
        assertEquals("共计：0金币", dialog.total())
        dialog.enter("3")
        // 3 chat-ups at 10 coins each give a total of 30.
        awaitMain { dialog.total() == "共计：30金币" }
        tap(dialog.findViewById(R.id.buyJallaLixButton))
        // The settings screen updates to 5 + 3 = 8 remaining.
        awaitMain { settings.text(R.id.todayText) == "今日剩余搭讪：8条" }
        assertEquals("聊天购买成功~", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        assertEquals(8, server.chatUp.chatUpsLeft(100001))
        // The balance drops from 1280 to 1250 after spending 30.
        assertEquals(1250, server.gift.coins(100001))
    }

    @Test
    fun aBuyWithoutEnoughCoinsOrOfNoneIsRefusedAndTheHeartLevelOpens() {
        val (settings, dialog) = openShop()
        // An empty count is refused at once with a toast.
        tap(dialog.findViewById(R.id.buyJallaLixButton))
        assertEquals("购买数量不能小于一条哦~", ShadowToast.getTextOfLatestToast())
        dialog.enter("200")
        // 200 chat-ups cost 2000 coins, more than the 1280 balance.
        awaitMain { dialog.total() == "共计：2000金币" }
        tap(dialog.findViewById(R.id.buyJallaLixButton))
        awaitMain { ShadowToast.getTextOfLatestToast() == "金币不足，请先充值" }
        // The refused buy leaves the dialog open and the server's counts unchanged.
        assertTrue(dialog.isShowing)
        assertEquals(5, server.chatUp.chatUpsLeft(100001))
        assertEquals(1280, server.gift.coins(100001))

        // The heart-level link closes the dialog and starts GirlHeartLevelActivity, which shows
        // level 1 with 5 free chat-ups per day.
        tap(dialog.findViewById(R.id.seeHeartLevel))
        assertFalse(dialog.isShowing)
        val level = openStarted(GirlHeartLevelActivity::class.java)
        awaitMain { level.text(R.id.levelText) == "心动等级：Lv.1" }
        assertEquals("每天免费搭讪：5条", level.text(R.id.freeText))
        // The settings screen still shows 5 remaining, since no purchase went through.
        assertEquals("今日剩余搭讪：5条", settings.text(R.id.todayText))
    }
}
