/*
 * Builds a screen in code: a title bar and one coloured row per entry of backgrounds. The row
 * whose colour is stored for the current member gets a mark. A tap stores that row's colour under
 * a per-member key and closes the screen, but only for a member whose vipFlag is above zero.
 */
package zyx.unico.sdk.main.letter.privatechat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import app.widget.TitleBar
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Choosing the background of the member's private chats, a VIP privilege; the choice is kept on the device, per member. */
class LetterBgSetActivity : BaseActivity() {
    companion object {
        /** The backgrounds on offer: name and colour. */
        private val backgrounds = listOf("默认" to "#FFFFFF", "樱花粉" to "#FFE4EC", "天空蓝" to "#E3F1FF", "薄荷绿" to "#E3F8EC")

        fun start(context: Context?) {
            context?.startActivity(Intent(context, LetterBgSetActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TitleBar(this).apply { binding.title.text = "聊天背景" })
        // The stored value is the hex colour itself; with nothing stored, the first entry (white)
        // counts as chosen.
        val chosen = Util.getString("letter_bg_${Util.currentUser().id}") ?: backgrounds[0].second
        backgrounds.forEach { (name, color) ->
            list.addView(TextView(this).apply {
                // The mark needs an exact string match, so a stored colour written differently
                // (for example in lower case) marks no row.
                text = if (color == chosen) "$name  ✓" else name
                gravity = Gravity.CENTER_VERTICAL
                textSize = 16f
                setBackgroundColor(Color.parseColor(color))
                setPadding(Util.dp2px(16), Util.dp2px(18), Util.dp2px(16), Util.dp2px(18))
                debounceClick {
                    // With a vipFlag of 0 or less the member gets only the toast; nothing is saved
                    // and the screen stays open.
                    if (Util.currentUser().vipFlag <= 0) {
                        Util.showToast("设置聊天背景是VIP特权")
                        return@debounceClick
                    }
                    Util.saveString("letter_bg_${Util.currentUser().id}", color)
                    Util.showToast("聊天背景已设置")
                    finish()
                }
            })
        }
        setContentView(list)
    }
}
