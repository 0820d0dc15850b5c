package zyx.unico.sdk.main.vips.svip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityVipDetailsBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The SVIP membership for men: what it gives, and whether the member holds it (vipFlag 2). [refer]: where it was opened. */
class SVipDetailsActivity : BaseActivity() {
    companion object {
        fun start(context: Context, refer: String) {
            context.startActivity(Intent(context, SVipDetailsActivity::class.java).putExtra("refer", refer))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityVipDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        binding.title.text = "SVIP会员"
        binding.state.text = if (Util.currentUser().vipFlag == 2) "已开通" else "未开通"
        binding.privileges.text = "· 每月赠送60分钟视频通话\n· 专属SVIP标识\n· 私信优先展示"
    }
}
