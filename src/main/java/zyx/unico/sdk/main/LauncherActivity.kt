package zyx.unico.sdk.main

import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.api.startInit
import app.base.BaseActivity
import app.config.ConfigManager
import app.user.TokenManager
import lib.user.UserInfoManager
import zyx.unico.sdk.bean.StartInitSysBean
import zyx.unico.sdk.main.home.IndexActivity
import zyx.unico.sdk.main.personal.account.login.phone.LoginTypesActivity
import zyx.unico.sdk.sdk.rong.IMInitializer

/**
 * The start: it fetches the server's config for the app, then opens the home for a logged-in
 * member, else the login choice (also after a dropped pending login).
 */
class LauncherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountManager.getInstance().startInit(object : ApiCallback<StartInitSysBean>() {
            override fun onSuccess(data: StartInitSysBean) {
                ConfigManager.instance.startInitBean = data
            }

            override fun onFailure(t: Throwable) {}
        })
        if (TokenManager.getToken().isEmpty() || UserInfoManager.getUserInfo() == null) {
            LoginTypesActivity.start(this)
        } else {
            IMInitializer.connect()
            startActivity(Intent(this, IndexActivity::class.java))
        }
        finish()
    }
}
