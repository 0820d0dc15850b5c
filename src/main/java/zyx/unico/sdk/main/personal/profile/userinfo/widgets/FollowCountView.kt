package zyx.unico.sdk.main.personal.profile.userinfo.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util

/** How many members a member follows and how many follow them ("我" for the logged-in member's own counts). */
class FollowCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun bind(userInfo: UserInfo, memberId: Int) {
        val who = if (memberId == Util.currentUser().id) "我" else "Ta"
        text = "${who}关注 ${userInfo.followCount}    粉丝 ${userInfo.fansCount}"
    }
}
