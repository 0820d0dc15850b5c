package zyx.unico.sdk.main.vips.svip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import app.alipay.AliPayHelper
import app.api.AccountManager
import app.api.ApiCallback
import app.api.vipList
import app.base.BaseActivity
import app.databinding.ActivityVipDetailsBinding
import zyx.unico.sdk.bean.VipBean
import zyx.unico.sdk.main.wallet.recharge.payByAlipay
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The SVIP membership for men as the server sells it: what it gives, its price, whether the member holds it (vipFlag 2), and buying it by Alipay. [refer]: where it was opened. */
open class SVipDetailsActivity : BaseActivity() {
    /** The level sold here ([VipBean.vipFlag]) and its name until the server's is shown. */
    protected open val vipFlag = 2
    protected open val vipName = "SVIP会员"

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
        binding.title.text = vipName
        binding.state.text = if (Util.currentUser().vipFlag == vipFlag) "已开通" else "未开通"
        AccountManager.getInstance(this).vipList(object : ApiCallback<List<VipBean>>() {
            override fun onSuccess(data: List<VipBean>) {
                val svip = data.firstOrNull { it.vipFlag == vipFlag } ?: return
                binding.title.text = svip.name
                binding.privileges.text = svip.privileges.joinToString("\n") { "· $it" }
                binding.buy.text = "￥${svip.price} 立即开通"
                binding.buy.isVisible = true
                binding.buy.debounceClick { buy(svip) }
            }
        })
    }

    /** Buys [svip] by Alipay. */
    private fun buy(svip: VipBean) = payByAlipay { result ->
        AliPayHelper.buyVip(this, svip.vipId, svip.price, intent.getStringExtra("refer") ?: "", result)
    }
}
