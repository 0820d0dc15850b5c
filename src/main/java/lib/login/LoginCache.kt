package lib.login

import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.tools.Util

/** The profile a login reported for an account that has yet to complete it; kept until it registers or leaves. */
object LoginCache {
    private const val PREFS = "login_cache"

    fun save(data: LoginDataBean) {
        Util.saveString("avatar", data.avatar, PREFS)
        Util.saveString("nickname", data.nickname, PREFS)
        Util.saveString("gender", data.gender.toString(), PREFS)
    }

    fun avatar(): String? = Util.getString("avatar", PREFS)

    fun nickname(): String? = Util.getString("nickname", PREFS)

    fun gender(): Int? = Util.getString("gender", PREFS)?.toIntOrNull()

    fun clear() {
        listOf("avatar", "nickname", "gender").forEach { Util.saveString(it, null, PREFS) }
    }
}
