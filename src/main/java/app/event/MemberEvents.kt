package app.event

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zyx.unico.sdk.bean.QuickMemberDetailBean
import zyx.unico.sdk.tools.Util

/** App-wide news about members: a quick chat's member was loaded (sent in-app as [ACTION]). */
object MemberEvents {
    const val ACTION = "app.event.MemberEvents"

    fun post(member: QuickMemberDetailBean) {
        LocalBroadcastManager.getInstance(Util.appContext()).sendBroadcast(
            Intent(ACTION).putExtra("memberId", member.memberId).putExtra("nickName", member.nickName)
        )
    }
}
