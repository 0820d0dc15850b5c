package lib.user

import com.google.gson.Gson
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.tools.Util

/** The logged-in member's profile, kept on the device between starts. */
object UserInfoManager {
    private const val KEY = "user_info"
    private val gson = Gson()

    fun setUserInfo(user: LoginDataBean?) = Util.saveString(KEY, user?.let { gson.toJson(it) })

    fun getUserInfo(): LoginDataBean? = Util.getString(KEY)?.let { gson.fromJson(it, LoginDataBean::class.java) }
}
