package zyx.unico.sdk.main.personal.profile.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import app.base.BaseActivity

/** A member's profile; this plain form names the member it was opened for. */
class UserInfoActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, memberId: Int?, refer: String = "", x: Int = 0, @StringRes tab: Int = 0, dynamicId: Int = 0) {
            context ?: return
            memberId ?: return
            context.startActivity(Intent(context, UserInfoActivity::class.java).putExtra("memberId", memberId).putExtra("refer", refer)
                .putExtra("tab", tab).putExtra("dynamicId", dynamicId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "ID: ${intent.getIntExtra("memberId", 0)}"; setPadding(48, 48, 48, 48) })
    }
}
