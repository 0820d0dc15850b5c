package app.account

import android.content.Intent
import app.user.TokenManager
import lib.login.LoginCache
import lib.user.UserInfoManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.edit.LoginInputInfoActivity
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.sdk.rong.IMInitializer

/** What follows a successful login, whichever way the member logged in. */
object LoginManager {
    fun onLoginSuccess(data: LoginDataBean) {
        TokenManager.saveToken(data.token)
        UserInfoManager.setUserInfo(LoginDataBean.convert(data))
        // The profile an earlier member left must not speak for this one (Util.currentUser falls back to the login's).
        Util.saveCurrentUser(null)
        IMInitializer.connect()
        if (data.nickname.isNullOrEmpty()) {
            // A new account: the server has no profile for it yet, so the member completes one first.
            LoginCache.save(data)
            App.instance.startActivity(
                Intent(App.instance, LoginInputInfoActivity::class.java)
                    .putExtra("refer", "login")
                    .putExtra("loginInfo", data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            IndexActivity.launch(App.instance, data)
        }
    }
}
