/*
 * Creates an Alipay order on the server and carries the user through payment, reporting the
 * outcome to the caller's callback as an integer code. Each public order method posts a request
 * and, on success, hands the returned order info to launchPayment; any request or server error
 * reports -1. Orders of type "h5" are loaded into a PayWebView, whose interceptor opens the
 * extracted scheme URL in another app. All other orders are paid through PayTask on a background
 * thread, and the result is mapped back on the UI thread. Tracking events are sent at order
 * creation, payment start and payment end.
 */
package app.alipay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.jiandanlangman.requester.ErrorCode
import com.jiandanlangman.requester.Requester
import app.config.EventTracker
import app.web.HtmlLoader
import zyx.unico.sdk.bean.AliPayOrderInfo
import zyx.unico.sdk.bean.RespAliPayOrderInfo
import zyx.unico.sdk.tools.Util

object AliPayHelper {

    /**
     * Implemented by an activity that wants to hear when the external payment app returns.
     * launchPayment checks for it at runtime and falls back to startActivity when the activity
     * does not implement it.
     */
    interface ActivityLauncher {
        fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit)
    }

    fun buyVip(activity: AppCompatActivity, vipId: String, logPrice: String, logRefer: String, payResultCallback: (Int) -> Unit) {
        Requester.post("vipApi/buyVip", "AliPay")
            .addParam("vipId", vipId)
            .addParam("buyMethod", 2)
            .start(RespAliPayOrderInfo::class.java) {
                // The order counts as created only when both the transport and the server code
                // succeed. The data!! throws if the server answers code 0 without data.
                if (it.requestErrorCode == ErrorCode.NO_ERROR && it.parsedData.code == 0) {
                    EventTracker.trackCreateOrderSuccess(logRefer)
                    launchPayment(activity, it.parsedData.data!!, logPrice, payResultCallback)
                } else {
                    EventTracker.trackCreateOrderFailed(logRefer)
                    payResultCallback(-1)
                }
            }
    }

    /**
     * Works like buyVip, except that the tracking refer is fixed instead of being passed in.
     */
    fun buyGiftPack(activity: AppCompatActivity, giftPackId: String, logPrice: String, payResultCallback: (Int) -> Unit) {
        Requester.post("giftPack/buyDiscountGiftPack", "AliPay")
            .addParam("payType", 2)
            .addParam("giftPackId", giftPackId)
            .start(RespAliPayOrderInfo::class.java) {
                if (it.requestErrorCode == ErrorCode.NO_ERROR && it.parsedData.code == 0) {
                    EventTracker.trackCreateOrderSuccess("limitedDiscount_home")
                    launchPayment(activity, it.parsedData.data!!, logPrice, payResultCallback)
                } else {
                    EventTracker.trackCreateOrderFailed("limitedDiscount_home")
                    payResultCallback(-1)
                }
            }
    }

    /**
     * Only the productId is sent. The order and result flow are the same as in the other two order
     * methods.
     */
    fun createOrder(activity: AppCompatActivity, productId: String, logPrice: String, logRefer: String, payResultCallback: (Int) -> Unit) {
        Requester.post("alipay/createOrder", "AliPay")
            .addParam("productId", productId)
            .start(RespAliPayOrderInfo::class.java) {
                if (it.requestErrorCode == ErrorCode.NO_ERROR && it.parsedData.code == 0) {
                    EventTracker.trackCreateOrderSuccess(logRefer)
                    launchPayment(activity, it.parsedData.data!!, logPrice, payResultCallback)
                } else {
                    EventTracker.trackCreateOrderFailed(logRefer)
                    payResultCallback(-1)
                }
            }
    }

    private fun launchPayment(activity: AppCompatActivity, orderInfo: AliPayOrderInfo, logPrice: String, payResultCallback: (Int) -> Unit) {
        EventTracker.trackPayStart("alipay", logPrice)
        // For "h5" orders the body is page content for the web view rather than a PayTask order
        // string.
        if (orderInfo.type == "h5") {
            val payWebView = PayWebView(activity)
            payWebView.setInterceptor {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                //判断是否安装了
                if (activity.packageManager.queryIntentActivities(intent, 0).size > 0) {
                    if (activity is ActivityLauncher) {
                        // This lambda runs when the launched activity returns. It reports -5
                        // because the real payment status is not known at this point.
                        activity.launchForResult(intent) {
                            payResultCallback(-5)
                            EventTracker.trackPayFailed("alipay", logPrice, "h5ResultUnknown1")
                        }
                    } else {
                        // With no launcher, -5 is reported right after the external app starts,
                        // before the user has paid or cancelled.
                        activity.startActivity(intent)
                        payResultCallback(-5)
                        EventTracker.trackPayFailed("alipay", logPrice, "h5ResultUnknown2")
                    }
                } else {
                    // -6 means no installed app can handle the scheme URL.
                    payResultCallback(-6)
                    EventTracker.trackPayFailed("alipay", logPrice, "h5Uninstall")
                }
            }
            // The interceptor is set before loading, so a scheme redirect made by the page is
            // already caught.
            HtmlLoader.loadHtml(payWebView, orderInfo.body)
        } else {
            val alipay = PayTask(activity)
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread.
            Thread { payInBackground(alipay, orderInfo, activity, payResultCallback, logPrice) }.start()
        }
    }

    private fun payInBackground(alipay: PayTask, orderInfo: AliPayOrderInfo, activity: AppCompatActivity, payResultCallback: (Int) -> Unit, logPrice: String) {
        val result = alipay.payV2(orderInfo.body, true)
        // The callback and tracking run on the UI thread, so callers may touch views directly.
        activity.runOnUiThread { handlePayResult(result, payResultCallback, logPrice) }
    }

    private fun handlePayResult(payResult: Map<String, String>, payResultCallback: (Int) -> Unit, logPrice: String) {
        val resultStatus = payResult["resultStatus"]
        Util.log("resultStatus $resultStatus")
        // For example, "6001" gives -4 and is tracked as a cancellation. "6002" gives -3 and is
        // tracked as a failure with reason "6002". A missing resultStatus gives -2 and the reason
        // "unknown".
        when (resultStatus) {
            "9000" -> payResultCallback(0)
            "6001" -> payResultCallback(-4)
            "6002" -> payResultCallback(-3)
            "6004" -> payResultCallback(-5)
            else -> payResultCallback(-2)
        }
        if (resultStatus == "9000") {
            EventTracker.trackPaySuccess("alipay", logPrice)
        } else if (resultStatus == "6001") {
            EventTracker.trackPayCancelled("alipay", logPrice)
        } else {
            EventTracker.trackPayFailed("alipay", logPrice, resultStatus ?: "unknown")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    class PayWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

        /**
         * The default is a no-op, so a scheme URL is swallowed if no interceptor has been set.
         */
        private var urlInterceptor: (String) -> Unit = { }

        init {
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.allowContentAccess = true
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportMultipleWindows(true)
            settings.loadWithOverviewMode = true
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                // Returning true stops the web view from loading the request itself.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // A "scheme" query parameter is handed, decoded, to the interceptor instead of being loaded
                    val url = request.url.getQueryParameter("scheme")
                    if (url != null) {
                        urlInterceptor(url)
                        return true
                    }
                    // URLs without the parameter follow the default WebViewClient behaviour.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        /**
         * Replaces any earlier interceptor; only one is held at a time.
         */
        fun setInterceptor(interceptor: (String) -> Unit) {
            urlInterceptor = interceptor
        }

    }

}
