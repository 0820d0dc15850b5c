package zyx.unico.sdk.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.AccountManager
import app.api.ApiCallback
import app.api.report
import app.base.BaseActivity
import app.databinding.ActivityReportBinding
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Reports a post (type 1) or a member to the server, with the reason the user writes. */
class ReportActivity : BaseActivity() {

    companion object {
        fun start(context: Context?, type: Int, targetId: Int?) {
            context ?: return
            targetId ?: return
            context.startActivity(Intent(context, ReportActivity::class.java).putExtra("type", type).putExtra("targetId", targetId))
        }
    }

    private val binding by lazy { ActivityReportBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        binding.submit.debounceClick {
            val reason = binding.reason.text.toString().trim()
            if (reason.isEmpty()) {
                Util.showToast("请填写举报原因")
                return@debounceClick
            }
            AccountManager.getInstance(this).report(intent.getIntExtra("type", 0), intent.getIntExtra("targetId", 0), reason,
                object : ApiCallback<Any?>() {
                    override fun onSuccess(data: Any?) {
                        Util.showToast("举报成功，我们会尽快处理")
                        finish()
                    }
                })
        }
    }
}
