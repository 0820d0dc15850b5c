package app.user

import io.rong.imkit.userInfoCache.RongUserInfoManager
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.tools.Util

/** Members the app already knows: the IM user-info cache, whose extra holds the member's profile (JSON). */
object UserRepository {
    fun findUser(id: Int): UserInfo? =
        Util.parseBean(RongUserInfoManager.getInstance().getUserInfo(id.toString())?.extra, UserInfo::class.java)
}
