package zyx.unico.sdk.main.vips.girlvip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityVipDetailsBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The VIP membership for women, which grows their income: what it gives, and whether the member holds it. [refer]: where it was opened. */
class GirlVipDetailsActivity : BaseActivity() {
    companion object {
        fun start(context: Context, refer: String) {
            context.startActivity(Intent(context, GirlVipDetailsActivity::class.java).putExtra("refer", refer))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityVipDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        binding.title.text = "女神VIP"
        binding.state.text = if (Util.currentUser().vipFlag > 0) "已开通" else "未开通"
        binding.privileges.text = "· 增长收益：私信与通话收益提升\n· 专属VIP标识\n· 优先推荐给新朋友"
    }
}
