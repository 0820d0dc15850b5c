package zyx.unico.sdk.main

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.user.TokenManager
import lib.user.UserInfoManager
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity

/** The start: the home for a logged-in member, else the login choice (also after a dropped pending login). */
class LauncherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (TokenManager.getToken().isEmpty() || UserInfoManager.getUserInfo() == null) {
            LoginTypesActivity.start(this)
        } else {
            startActivity(Intent(this, IndexActivity::class.java))
        }
        finish()
    }
}
