/*
 * Sets up the login page of a phone-number one-tap auth helper. It first clears any custom layouts
 * or views already registered, then installs a custom layout whose back button closes the page. It
 * then builds the page's UI config: privacy-agreement text and links, colors, button and
 * switch-account text, and vertical offsets for the number, login button and switch link. Those
 * offsets come from the screen height. BackButtonDelegate keeps the helper so that its back button
 * can act on the same auth session.
 */
package pa.login

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import com.hiquan.R
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import app.base.ThemeSettings
import app.ids.ResourceUtil
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

object LoginUiConfigurer {
    fun configureAuthUi(helper: PhoneNumberAuthHelper?) {
        // A null helper turns the whole call into a no-op.
        val resolvedHelper = helper ?: return
        resolvedHelper.reporter?.setLoggerEnable(true)
        resolvedHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        // Configs registered by earlier calls are removed before the new layout is added, so
        // calling this again replaces the layout instead of adding a second one.
        resolvedHelper.removeAuthRegisterXmlConfig()
        resolvedHelper.removeAuthRegisterViewConfig()
        resolvedHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_login_onekey, BackButtonDelegate(resolvedHelper))
                .build()
        )
        // 授权页点击事件无需处理
        resolvedHelper.setUIClickListener { _, _, _ -> }

        val density = Util.appContext().resources.displayMetrics.density
        // Each offset is a fraction of the screen height minus 50 dp, converted from px to dp by
        // dividing by density. For example, with a 2000 px tall screen, density 2 and dp2px(50)
        // returning 100, this gives (348 - 100) / 2 = 124 dp, and toInt truncates it.
        val phoneNumberMarginTop = (Util.getScreenHeight() * 0.174f - Util.dp2px(50)) / density
        val loginButtonMarginTop = (Util.getScreenHeight() * 0.389f - Util.dp2px(50)) / density
        val switchAccountMarginTop = (Util.getScreenHeight() * 0.523f - Util.dp2px(50)) / density

        // In this builder chain, setPrivacyState and setStatusBarColor are each called twice, with
        // the later value coming second.
        resolvedHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读" + ResourceUtil.getString(R.string.app_name))
                .setPrivacyEnd("并同意协议内容")
                .setAppPrivacyOne("《用户协议》", ThemeSettings.userAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》", ThemeSettings.privacyUrl())
                .setAppPrivacyColor(Color.parseColor("#c2c2c2"), Util.getColor(R.color.primary))
                .setPrivacyTextSizeDp(10)
                .setPrivacyState(true)
                .setStatusBarColor(Color.WHITE)
                .setNavHidden(true)
                .setLogoHidden(true)
                .setLightColor(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(false)
                .setSwitchAccText("其他手机号码登录 >")
                .setSwitchAccTextColor(Color.parseColor("#323333"))
                .setSwitchAccTextSizeDp(13)
                .setStatusBarColor(Color.TRANSPARENT)
                .setWebNavTextSizeDp(20)
                .setLogBtnHeight(44)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnBackgroundDrawable(Util.createRippleDrawable(R.drawable.ripple_login_quick_button))
                .setNumberSizeDp(30)
                .setNumberColor(Color.parseColor("#333333"))
                .setCheckboxHidden(false)
                .setLogBtnToastHidden(false)
                .setPrivacyState(false)
                .setAuthPageActIn("anims_fade_in_bottom", "anims_fade_out_bottom")
                .setAuthPageActOut("anims_fade_in_bottom", "anims_fade_out_bottom")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setNumFieldOffsetY(phoneNumberMarginTop.toInt())
                .setLogBtnOffsetY(loginButtonMarginTop.toInt())
                .setSwitchOffsetY(switchAccountMarginTop.toInt())
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .create()
        )
    }

    private class BackButtonDelegate(
        private val helper: PhoneNumberAuthHelper
    ) : AbstractPnsViewDelegate() {
        /**
         * If the view is null or has no R.id.back child, no back handler is attached.
         */
        override fun onViewCreated(view: View?) {
            view?.findViewById<View?>(R.id.back)?.let { backView ->
                backView.debounceClick {
                    // The page is quit first, then the auth listener is cleared, so no later auth
                    // callback reaches it.
                    helper.quitLoginPage()
                    helper.setAuthListener(null)
                }
            }
        }
    }
}
