/*
 * Shows one switch that stores whether video call invitations are refused. Every toggle is written
 * to preferences at once, with no save step.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.base.BaseActivity
import zyx.unico.sdk.tools.Util

/** Anti-harassment settings: refuse video call pop-ups. */
class AntiHarassmentActivity : BaseActivity() {
    companion object {
        /**
         * This is the preference key the switch reads and writes.
         */
        const val REFUSE_VIDEO_INVITE = "refuse_video_invite"

        fun start(context: Context?) {
            // A null context makes start() a no-op.
            context ?: return
            context.startActivity(Intent(context, AntiHarassmentActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = Util.dp2px(16)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = "防骚扰设置"; textSize = 20f })
            addView(Switch(context).apply {
                text = "拒绝视频通知"
                // The switch starts unchecked when nothing has been stored yet.
                isChecked = Util.getPrefBoolean(REFUSE_VIDEO_INVITE, false)
                // Each change is stored immediately, so closing the screen keeps the last state.
                setOnCheckedChangeListener { _, checked -> Util.putPref(REFUSE_VIDEO_INVITE, checked) }
            })
        })
    }
}
