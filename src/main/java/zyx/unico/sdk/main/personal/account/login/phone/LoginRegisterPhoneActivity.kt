package zyx.unico.sdk.main.personal.account.login.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.base.ThemeSettings
import app.databinding.ActivityLoginRegisterPhoneBinding
import com.hiquan.R

class LoginRegisterPhoneActivity : BaseActivity() {

    private val binding by lazy { ActivityLoginRegisterPhoneBinding.inflate(layoutInflater) }

    companion object {
        /**
         * Does nothing when no context is given, so callers may pass a nullable context.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, LoginRegisterPhoneActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Only the first creation adds the fragment; a recreated screen keeps the one restored in
        // the frame, with what the user typed and the code already sent.
        val fragment = if (ThemeSettings.isSwStyle()) {
            SWLoginRegisterPhoneFragment.createInstance()
        } else {
            LoginRegisterPhoneFragment.createInstance()
        }
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
    }
}
