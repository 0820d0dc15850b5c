/*
 * Shows a screen with a back button and two rows, each opening WebJSActivity with a URL from
 * ThemeSettings and a localized title. The binding is inflated lazily on first access, which
 * happens in onCreate through setContentView.
 */
package zyx.unico.sdk.main.personal.settings.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hiquan.R
import common.databinding.ActivityUserProtocolBinding
import app.base.BaseActivity
import app.base.ThemeSettings
import zyx.unico.sdk.main.WebJSActivity
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

class UserProtocolActivity : BaseActivity() {

    val binding by lazy { ActivityUserProtocolBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.imgSettingProtocolBack.debounceClick {
            finish()
        }

        binding.conSettingProtocolRegister.debounceClick {
            // Both rows open WebJSActivity with a URL from ThemeSettings and a localized title.
            WebJSActivity.start(it.context, ThemeSettings.conventionUrl(), getString(R.string.txt_setting_community_convention))
        }
        binding.conSettingProtocolPrivate.debounceClick {
            WebJSActivity.start(it.context, ThemeSettings.privacyUrl(), getString(R.string.privacy_title))
        }
    }

    /**
     * Callers open the screen through Factory.start, which takes any Context and passes no extras.
     */
    companion object Factory {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserProtocolActivity::class.java))
        }
    }
}
