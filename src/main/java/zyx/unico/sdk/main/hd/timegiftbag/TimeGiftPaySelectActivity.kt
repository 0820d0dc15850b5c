/*
 * Lets the user pick WeChat or Alipay to pay for a gift pack, starts that payment, and then asks
 * the server for the last order to confirm it. The pack id, price and WeChat pay mode come from
 * the intent extras that the companion start method writes. On the WeChat path, resumeState goes
 * from 1 to 2 to 0 across sendReq, onPause and onResume. That sequence shows a loading dialog and
 * posts a five-second timeout that queries the order. A local "actionRefreshAmount" broadcast
 * cancels that timeout and queries at once, and a confirmed balance closes the screen.
 */
package zyx.unico.sdk.main.hd.timegiftbag

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.alipay.AliPayHelper
import app.base.BaseActivity
import app.base.ThemeSettings
import app.config.Analytics
import app.config.AppInitializer
import app.config.EnvironmentInfo
import app.config.EventTracker
import app.databinding.ActivityTimeGiftPaySelectBinding
import app.api.AccountManager
import app.loading.LoadingDialog
import app.session.SessionManager
import app.track.ClickTracker
import app.recharge.RechargeManager
import app.user.TokenManager
import com.hiquan.R
import com.jiandanlangman.requester.ErrorCode
import com.jiandanlangman.requester.Requester
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import zyx.unico.sdk.basic.App
import zyx.unico.sdk.bean.LastOrderInfoResp
import zyx.unico.sdk.bean.WxPayBean
import zyx.unico.sdk.main.wallet.FirstRechargeDiscountButton
import zyx.unico.sdk.tools.Util

/**
 * Implements AliPayHelper.ActivityLauncher so that the Alipay helper can start activities and
 * receive their results through this screen's registered launcher.
 */
class TimeGiftPaySelectActivity : BaseActivity(), AliPayHelper.ActivityLauncher {

    private val binding by lazy { ActivityTimeGiftPaySelectBinding.inflate(layoutInflater) }
    // mini program type passed to WXLaunchMiniProgram.Req
    private val defaultPayType by lazy { if (ThemeSettings.isDarkTheme()) 2 else 0 }
    /**
     * Key matches the extra written in start; null when the activity is launched without it.
     */
    private val giftPackId by lazy { intent.getStringExtra("extra_gift_pack_id") }
    private val giftPackPrice by lazy { intent.getStringExtra("extra_gift_pack_price") }
    /**
     * Defaults to 0, which selects the in-app PayReq branch in requestWxPay.
     */
    private val wxPayType by lazy { intent.getIntExtra("extra_wx_pay_type", 0) }
    /**
     * Shown by showPayingAndWait and dismissed when queryLastOrder completes; non-cancelable so
     * the user waits for the order check.
     */
    private val loadingDialog by lazy {
        LoadingDialog.LoadingDialogBuilder(this).setCancelable(false).build()
    }

    /**
     * Set by either pay request; onDestroy reports the page as abandoned only while this is still
     * false.
     */
    private var payStarted = false
    /**
     * 0 = idle, 1 = WeChat request sent, 2 = paused after the request. For example, sendReq sets
     * 1, leaving for WeChat pauses at 2, and returning runs onResume, which sees 2, waits for
     * payment and resets to 0.
     */
    private var resumeState = 0
    // 1: WeChat, 2: Alipay
    private var selectedPayType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.init(this)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val flag = "limitedDiscount_home"
        EventTracker.trackPageStart(flag)
        EventTracker.trackPageEnd(flag)
        // Touching the lazy launcher registers it during onCreate, because
        // registerForActivityResult throws once the lifecycle has reached STARTED.
        activityLauncher.toString()

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(paySuccessReceiver, IntentFilter("actionRefreshAmount"))
        updatePayButtonText()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paySuccessReceiver)
        // Counts as an abort only when no pay request was started while this screen was open.
        if (!payStarted)
            EventTracker.trackPageAbort("limitedDiscount_home")
    }

    override fun onPause() {
        super.onPause()
        // A pause caused by finishing must not advance the state, so that only leaving for the
        // payment app arms the wait.
        if (!isFinishing) {
            when (resumeState) {
                1 -> resumeState++
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any resume resets the state, so a resume that did not follow the WeChat pause cancels
        // the pending wait.
        if (resumeState > 1)
            showPayingAndWait()
        resumeState = 0
    }

    private val activityLauncher by lazy {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            resultCallback?.invoke(activityResult)
            // Cleared after one use so that a later result cannot reach a stale callback.
            resultCallback = null
        }
    }

    /**
     * Holds only one pending callback; a second launch before a result replaces the first
     * callback.
     */
    override fun launchForResult(intent: Intent, resultCallback: (ActivityResult) -> Unit) {
        this.resultCallback = resultCallback
        activityLauncher.launch(intent)
    }

    private var resultCallback: ((result: ActivityResult) -> Unit)? = null

    private fun updatePayTypeIcons() {
        when (selectedPayType) {
            1 -> {
                binding.aliPaySelectImg.setImageResource(R.mipmap.pay_unselect_icon)
                binding.weChatPaySelectImg.setImageResource(R.mipmap.pay_select_icon)
            }

            else -> {
                binding.aliPaySelectImg.setImageResource(R.mipmap.pay_select_icon)
                binding.weChatPaySelectImg.setImageResource(R.mipmap.pay_unselect_icon)
            }
        }
    }

    private fun updatePayButtonText() {
        binding.payBtn.text = "确认支付￥" + giftPackPrice + "元"
    }

    private var skipPolling = false
    /**
     * A success broadcast sets skipPolling, so the next call consumes the flag and skips the
     * dialog and timer, because that order query is already running.
     */
    private fun showPayingAndWait() {
        if (skipPolling) {
            skipPolling = false
            return
        }
        loadingDialog.show()
        // Posted on the root view so the receiver can cancel it with removeCallbacks on the same
        // view.
        binding.root.postDelayed(timeoutRunnable, 5000L)
    }

    private val timeoutRunnable = Runnable {
        // Passes true so that the query is sent with source=1, marking it as timer-driven.
        queryLastOrder(true)
    }

    private fun requestWxPay() {
        val loadingDialog = LoadingDialog.LoadingDialogBuilder(this).build()
        loadingDialog.show()
        payStarted = true
        AccountManager.post("giftPack/buyDiscountGiftPack", this)
            .lifecycle(this)
            .addParam("payType", 1)
            .addParam("giftPackId", giftPackId)
            .start(WxPayBean::class.java) {
                with(it) {
                    if (!isFinishing && !isDestroyed) {
                        loadingDialog.dismiss()
                        // Proceeds only when the request succeeded and the server code is 0; null
                        // data leaves the screen as it is, with the local dialog already
                        // dismissed.
                        if (requestErrorCode == ErrorCode.NO_ERROR && parsedData.code == 0) {
                            parsedData.data?.let { wxPayBean ->
                                EventTracker.trackPay("wechat", giftPackPrice ?: "0")
                                val iwxapi = WXAPIFactory.createWXAPI(this@TimeGiftPaySelectActivity, wxPayBean.openAppId)
                                if (!iwxapi.isWXAppInstalled) {
                                    Util.showToast(R.string.wx_has_not_been_installed)
                                    return@let
                                }

                                // 3: mini program with a built path, 1: mini program with the full path, else: in-app pay
                                val payReq = when (wxPayType) {
                                    3 -> WXLaunchMiniProgram.Req().apply {
                                        this.userName = wxPayBean.reqUserName
                                        // Builds a query from the base path. For example, id "12"
                                        // and price "6" give
                                        // "...?productId=12&token=...&amount=6&testEnv=0&...&channel=<channel>,12_gift_pack".
                                        this.path =
                                            wxPayBean.reqPath + "?productId=" + giftPackId + "&token=" + TokenManager.getToken() +
                                                    "&amount=" + giftPackPrice +
                                                    "&testEnv=" + (if (EnvironmentInfo.isTestEnv()) 1 else 0) + "&deviceType=113&version=" + EnvironmentInfo.versionName() +
                                                    "&channel=" + App.instance.getChannel() + "," + giftPackId + "_gift_pack"
                                        this.miniprogramType = defaultPayType
                                    }

                                    1 -> WXLaunchMiniProgram.Req().apply {
                                        this.userName = wxPayBean.reqUserName
                                        // Mode 1 uses the server's ready-made path unchanged.
                                        this.path = wxPayBean.totalPath
                                        this.miniprogramType = defaultPayType
                                    }

                                    else -> PayReq().apply {
                                        // Fields for the WeChat in-app pay request, all taken from
                                        // the server's prepay response.
                                        this.appId = wxPayBean.openAppId
                                        this.packageValue = "Sign=WXPay"
                                        this.partnerId = wxPayBean.partnerid
                                        this.prepayId = wxPayBean.prepayid
                                        this.nonceStr = wxPayBean.noncestr
                                        this.timeStamp = wxPayBean.timestamp
                                        this.sign = wxPayBean.sign
                                    }
                                }

                                // On Android 12 and above, grants this package read access to the
                                // WeChat mini-program launch URI before sending the request.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                    Util.runWithUriPermission {
                                        grantUriPermission(
                                            packageName,
                                            Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"),
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        )
                                    }

                                iwxapi.sendReq(payReq)
                                // Arms the pause/resume sequence; the order check waits until the
                                // user returns from WeChat.
                                resumeState = 1
                            }
                        }
                    }
                }
            }
    }

    private fun requestAliPay() {
        val loadingDialog = LoadingDialog.LoadingDialogBuilder(this).build()
        loadingDialog.show()
        payStarted = true
        // Both values are converted with toString, so missing extras reach the helper as text
        // rather than null.
        AliPayHelper.buyGiftPack(this, giftPackId.toString(), giftPackPrice.toString()) { result ->
            loadingDialog.dismiss()
            // -6 means Alipay is missing, -5 and 0 start the order wait, and any other code shows
            // a failure toast.
            if (result == -6)
                Util.showToast(R.string.no_install_alipay_hint)
            else if (result == -5 || result == 0)
                showPayingAndWait()
            else
                Util.showToast(R.string.recharge_failed_hint)
        }
    }

    private fun bindClickListeners() {
        binding.weChatPayBtn.setOnClickListener {
            ClickTracker.trackClick(it)
            selectedPayType = 1
            updatePayTypeIcons()
        }

        binding.aliPayBtn.setOnClickListener {
            ClickTracker.trackClick(it)
            selectedPayType = 2
            updatePayTypeIcons()
        }

        binding.payBtn.setOnClickListener {
            ClickTracker.trackClick(it)
            if (selectedPayType == 2)
                requestAliPay()
            else
                requestWxPay()
        }

        // Tapping the dimmed area outside the menu closes the screen.
        binding.root.setOnClickListener {
            ClickTracker.trackClick(it)
            onBackPressed()
        }

        // Setting a listener, even null, marks the menu clickable, so its taps are consumed there
        // and do not reach the root's close handler.
        binding.bottomMenu.setOnClickListener(null)
    }

    private fun queryLastOrder(fromTimer: Boolean) {
        Requester.get("/charge/getLastOrderInfo", this)
            .addParam("buyType", 1)
            .addParam("source", if (fromTimer) 1 else 0)
            .start(LastOrderInfoResp::class.java) { resp ->
                if (resp.requestErrorCode == ErrorCode.NO_ERROR &&
                    resp.parsedData.code == 0
                ) {
                    resp.parsedData.data?.run {
                        // A nonzero balance counts as a confirmed purchase; a zero balance leaves
                        // the screen open with only the dialog dismissed.
                        if (balance != 0) {
                            FirstRechargeDiscountButton.onRechargeSuccess()
                            // Recharge analytics are sent only when feedbackFlag is set, and the
                            // first_recharge event is added only when firstChargeFlag is also set.
                            if (feedbackFlag != 0) {
                                val params = HashMap<String, Any>().apply {
                                    put("amount", feedbackMoney.toString())
                                    put("amountFloat", feedbackMoney)
                                    put("amountInt", feedbackMoney.toInt())
                                    put("from", "time_gift")
                                }

                                if (firstChargeFlag != 0) {
                                    Analytics.track("first_recharge", params)
                                }
                                Analytics.track("recharge", params)
                            }
                            // Notifies other screens under a different action than the one this
                            // screen listens for, so it does not trigger its own receiver.
                            LocalBroadcastManager.getInstance(this@TimeGiftPaySelectActivity)
                                .sendBroadcast(Intent("actionRechargeSucess"))
                            RechargeManager.refresh()
                            Util.showToast(R.string.recharge_success_hint)
                            this@TimeGiftPaySelectActivity.onBackPressed()
                        }
                    }
                }
                // Runs for every response, including failures, so the waiting dialog never stays
                // open after a query.
                loadingDialog.dismiss()
            }
    }

    private val paySuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("PaySelectActivityLog", "收到后台发送过来的充值成功消息~~~~")
            // Cancels the pending timer query and sets skipPolling, so that the onResume after
            // returning from payment does not start a second wait.
            binding.root.removeCallbacks(timeoutRunnable)
            skipPolling = true
            queryLastOrder(false)
            // Records the purchase time as epoch milliseconds in the analytics event.
            val time = System.currentTimeMillis().toString()
            Analytics.track("timeGiftPackBuySuccess", HashMap<String, String>().apply {
                this["giftPackID"] = giftPackId.toString()
                this["giftPackBuyUserID"] = Util.currentUser().id.toString()
                this["giftPackBuyTime"] = time
            })
            SessionManager.refresh()
        }
    }

    companion object {
        fun start(context: Context?, giftPackId: String, giftPackPrice: String, wxPayType: Int) {
            // A null context does nothing.
            context ?: return
            val intent = Intent(context, TimeGiftPaySelectActivity::class.java)
            val user = Util.getUserInfo(context)
            if (user == null)
                // Assigns the flags instead of adding to them, and only when no user info is found
                // for the context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("extra_gift_pack_id", giftPackId)
            intent.putExtra("extra_gift_pack_price", giftPackPrice)
            intent.putExtra("extra_wx_pay_type", wxPayType)
            context.startActivity(intent)
        }
    }
}
