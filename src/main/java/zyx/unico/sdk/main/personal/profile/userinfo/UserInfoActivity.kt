package zyx.unico.sdk.main.personal.profile.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.StringRes
import app.base.BaseActivity
import com.hiquan.R

/** A member's profile, self or other: the host of [UserInfoFragment] and of the view models it shares with its tabs. */
class UserInfoActivity : BaseActivity() {
    companion object {
        /**
         * Opens member [memberId]'s profile; [refer] names where from ("1v1": a call, which shows less),
         * [tab] (a tab title's string id) the tab to show first, [dynamicId] a post to point the feed tab at.
         */
        fun start(context: Context?, memberId: Int?, refer: String = "", x: Int = 0, @StringRes tab: Int = 0, dynamicId: Int = 0) {
            context ?: return
            memberId ?: return
            context.startActivity(Intent(context, UserInfoActivity::class.java).putExtra("memberId", memberId).putExtra("refer", refer)
                .putExtra("tab", tab).putExtra("dynamicId", dynamicId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.frame })
        if (savedInstanceState == null) {
            val fragment = UserInfoFragment.create(intent.getIntExtra("memberId", 0), intent.getStringExtra("refer") ?: "",
                intent.getIntExtra("tab", 0), intent.getIntExtra("dynamicId", 0))
            supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
        }
    }
}
