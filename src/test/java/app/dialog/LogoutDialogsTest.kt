/*
 * Tests the three logout dialogs, each built through its Builder on a bare Robolectric activity.
 * Every value a listener reports is appended to results, and each shown dialog is fetched with
 * ShadowDialog.getLatestDialog. maskPhone is checked at the end.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.hiquan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LogoutDialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Results are nullable because both listeners pass an Int? type.
     */
    private val results = mutableListOf<Int?>()

    private fun showFirstTip(): Dialog {
        LogoutTipDialog.Builder(activity).setListener(object : LogoutTipDialog.LogoutTipListener {
            override fun onResult(type: Int?) { results += type }
        }).show()
        // The latest dialog is the one just shown, and it must be showing before the test taps it.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun showSecondTip(): Dialog {
        LogoutSecondTipDialog.Builder(activity).setListener(object : LogoutSecondTipDialog.LogoutSecondTipListener {
            override fun onResult(type: Int?) { results += type }
        }).show()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun firstTipSureReportsOneOnceAndCloses() {
        val dialog = showFirstTip()
        assertEquals("确认注销", dialog.findViewById<TextView>(R.id.txtLogoutTipSure).text.toString())
        dialog.tap(R.id.txtLogoutTipSure)
        dialog.tap(R.id.txtLogoutTipSure) // a quick second tap is swallowed
        // Two taps leave one entry, so the dialog reports 1 once.
        assertEquals(listOf<Int?>(1), results)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun firstTipCancelClosesSilently() {
        val dialog = showFirstTip()
        dialog.tap(R.id.txtLogoutTipCancel)
        assertTrue(results.isEmpty())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun secondTipReportsFromItsCancelIdAndSureOnlyCloses() {
        val confirm = showSecondTip()
        // In the second tip, the view with the cancel id carries the confirm label and reports 1,
        // while the sure id only closes the dialog.
        assertEquals("确认注销", confirm.findViewById<TextView>(R.id.txtLogoutSecondTipCancel).text.toString())
        confirm.tap(R.id.txtLogoutSecondTipCancel)
        assertEquals(listOf<Int?>(1), results)
        assertFalse(confirm.isShowing)

        // A fresh dialog is needed because the first one has closed; after its sure tap, results
        // still hold a single 1.
        val keep = showSecondTip()
        keep.tap(R.id.txtLogoutSecondTipSure)
        assertEquals(listOf<Int?>(1), results)
        assertFalse(keep.isShowing)
    }

    @Test
    fun alertShowsItsContentAndCloses() {
        LogoutAlertDialog.Builder(activity)
            .setCallbackAndContent(object : LogoutAlertDialog.Callback {}, "Account frozen until 1 May")
            .show()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Account frozen until 1 May", dialog.findViewById<TextView>(R.id.txtLogoutAlertTipContent).text.toString())
        assertEquals("知道了", dialog.findViewById<TextView>(R.id.txtLogoutAlertTipCancel).text.toString())
        dialog.tap(R.id.txtLogoutAlertTipCancel)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun alertCancelsOnBack() {
        // build() returns the dialog without showing it; with null content, the content view shows
        // an empty text.
        val dialog = LogoutAlertDialog.Builder(activity)
            .setCallbackAndContent(object : LogoutAlertDialog.Callback {}, null).build()
        dialog.show()
        assertEquals("", dialog.findViewById<TextView>(R.id.txtLogoutAlertTipContent).text.toString())
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun maskPhoneHidesTheMiddleDigitsAndBlanksShortNumbers() {
        // An 11-digit number keeps its first three and last four digits, with four asterisks in
        // between; a 6-digit number gives an empty string.
        assertEquals("138****5678", maskPhone("13812345678"))
        assertEquals("", maskPhone("123456"))
    }
}
