package app.account

import app.user.TokenManager
import lib.user.UserInfoManager
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.LoginDataBean
import zyx.unico.sdk.main.home.IndexActivity

/** What follows a successful login, whichever way the member logged in. */
object LoginManager {
    fun onLoginSuccess(data: LoginDataBean) {
        TokenManager.saveToken(data.token)
        UserInfoManager.setUserInfo(LoginDataBean.convert(data))
        IndexActivity.launch(App.instance, data)
    }
}
