/*
 * Offers one-key login with the device's own number, or SMS login, over a background list that
 * scrolls by itself. The auth helper is made in onCreate with a listener. Only a failed token is
 * acted on: it closes the auth page, shows the reason and goes on to SMS login. The scrolling runs
 * only between onResume and onPause. The listener is removed in onDestroy.
 */
package zyx.unico.sdk.main.personal.account.login.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseActivity
import app.databinding.ActivityLoginTypesBinding
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import org.json.JSONObject
import pa.login.BackgroundAdapter
import pa.login.LoginUiConfigurer
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The login choice over a slowly scrolling backdrop: one-key login with the phone's own number, or SMS login. */
class LoginTypesActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginTypesActivity::class.java))
        }
    }

    private val binding by lazy { ActivityLoginTypesBinding.inflate(layoutInflater) }
    private lateinit var authHelper: PhoneNumberAuthHelper
    /**
     * Moves the background down 1 dp and posts itself again after 40 ms, which is about 25 dp each
     * second, until it is removed.
     */
    private val scroll = object : Runnable {
        override fun run() {
            binding.background.scrollBy(0, Util.dp2px(1))
            binding.background.postDelayed(this, 40)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.background.layoutManager = LinearLayoutManager(this)
        binding.background.adapter = BackgroundAdapter()
        authHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            // The auth page is up, or a token came; the one-key stand-in of this build reports neither.
            override fun onTokenSuccess(result: String) {}

            // runOnUiThread makes sure the page, toast and navigation work runs on the main
            // thread, whatever thread the helper calls back on.
            override fun onTokenFailed(result: String) {
                runOnUiThread { onOneKeyUnavailable(result) }
            }
        })
        LoginUiConfigurer.configureAuthUi(authHelper)
        // Asks for a login token with a timeout of 5000 ms.
        binding.oneKeyLogin.debounceClick { authHelper.getLoginToken(this, 5000) }
        binding.smsLogin.debounceClick { LoginRegisterPhoneActivity.start(this) }
    }

    /** One-key login cannot be used here: say why and go on to SMS login. */
    private fun onOneKeyUnavailable(result: String) {
        authHelper.quitLoginPage()
        // Reads the "msg" field if the result is JSON. Text that is not JSON gives null, and a
        // missing field gives an empty string.
        val reason = runCatching { JSONObject(result).optString("msg") }.getOrNull()
        // With no reason, shows a general "one-key login unavailable, use SMS login" toast.
        // Otherwise shows the reason followed by "use SMS login".
        Util.showToast(if (reason.isNullOrEmpty()) "本机号码一键登录不可用，请使用短信登录" else "$reason，请使用短信登录")
        LoginRegisterPhoneActivity.start(this)
    }

    override fun onResume() {
        super.onResume()
        // Starts the scrolling loop, which stops only at the removeCallbacks in onPause. This
        // pairing keeps one loop per resume.
        binding.background.postDelayed(scroll, 40)
    }

    override fun onPause() {
        super.onPause()
        binding.background.removeCallbacks(scroll)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener so the helper no longer calls back into this finished activity.
        authHelper.setAuthListener(null)
    }
}
