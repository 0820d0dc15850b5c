package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hiquan.R
import common.databinding.ActivityUserProtocolBinding
import common.id.BaseActivity
import common.id.TrackerSettings
import zyx.unico.sdk.main.WebJSActivity
import zyx.unico.sdk.tools.ViewUtils

class UserProtocolActivity : BaseActivity() {

    /**
     * The binding is inflated lazily on first access in onCreate, once layoutInflater is
     * available.
     */
    val binding by lazy { ActivityUserProtocolBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        ViewUtils.setSafeClickListener(binding.imgSettingProtocolBack) {
            finish()
        }

        ViewUtils.setSafeClickListener(binding.conSettingProtocolRegister) {
            // Both rows open WebJSActivity with a URL from TrackerSettings and a localized title.
            WebJSActivity.start(it.context, TrackerSettings.getCommunityConventionUrl(), getString(R.string.txt_setting_community_convention))
        }
        ViewUtils.setSafeClickListener(binding.conSettingProtocolPrivate) {
            WebJSActivity.start(it.context, TrackerSettings.getPrivacyUrl(), getString(R.string.privacy_title))
        }
    }

    companion object Factory {
        /**
         * This builds a plain explicit intent with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UserProtocolActivity::class.java))
        }
    }
}
