/*
 * Checks binding a bank card for withdrawal (type 0) on BindWithdrawMethodActivity against the app
 * server. The screen field is built when the test instance is made, after the server and login
 * fields, so the field order matters. fill sets the name, ID card and card number. The bank name
 * then shows from the card number, and commit is enabled only once it shows. commit moves the
 * clock on one second before each tap.
 */
package zyx.unico.sdk.main.wallet

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.hiquan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.awaitMain
import standin.loginAs
import standin.startAppServer
import java.time.Duration
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class BindBankCardTest {
    private val server = startAppServer()
    private val me = server.loginAs("13800138000")

    @After
    fun stop() = server.stopWhenAnswered()

    private val screen = Robolectric.buildActivity(BindWithdrawMethodActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BindWithdrawMethodActivity::class.java).putExtra("type", 0)).setup().get()

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun fill(idCard: String, card: String) {
        screen.findViewById<EditText>(R.id.nameEdit).setText("王小鹿")
        screen.findViewById<EditText>(R.id.idCardEdit).setText(idCard)
        screen.findViewById<EditText>(R.id.cardNumberEdit).setText(card)
    }

    private fun commit() {
        // Each commit comes one second after the previous one, so repeated commits in one test
        // fall at distinct times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        screen.findViewById<TextView>(R.id.commitButton).performClick()
    }

    @Test
    fun aCardIsBound() {
        assertEquals("绑定银行卡", text(R.id.titleText))
        // The server allows 3 tries a day at the start. wrongNumbersAreRefused shows a refused
        // card number taking it from 3 to 2.
        awaitMain { text(R.id.tryCountText) == "今日还可提交3次" }
        fill("11010519491231002X", "6222020200112233446")
        awaitMain { text(R.id.cardOfBank) == "中国工商银行" }
        assertTrue(screen.findViewById<TextView>(R.id.commitButton).isEnabled)
        commit()
        awaitMain { screen.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // The bound number is stored on the server under bankNumber for this member.
        assertEquals("6222020200112233446", server.bankCard(me.id)!!["bankNumber"])
    }

    @Test
    fun wrongNumbersAreRefused() {
        // This ID number differs from the accepted one only in its last character (1 in place of
        // X). Its refusal toast is read at once with no wait, and it costs no try: the count still
        // drops only to 2 after the next commit.
        fill("110105194912310021", "6222020200112233449")
        awaitMain { text(R.id.cardOfBank) == "中国工商银行" }
        commit()
        assertEquals("身份证号码有误，请检查后重新输入", ShadowToast.getTextOfLatestToast())
        // a card number that fails its check digit is refused by the server, and costs a try
        fill("11010519491231002X", "6222020200112233449")
        commit()
        awaitMain { text(R.id.tryCountText) == "今日还可提交2次" }
        assertEquals("银行卡号有误", ShadowToast.getTextOfLatestToast())
        // a card of no known bank gets no bank name, so it cannot be submitted
        fill("11010519491231002X", "9999990200112233446")
        awaitMain { true }
        assertEquals("", text(R.id.cardOfBank))
        assertFalse(screen.findViewById<TextView>(R.id.commitButton).isEnabled)
        // None of the three attempts left a card bound on the server.
        assertNull(server.bankCard(me.id))
    }
}
