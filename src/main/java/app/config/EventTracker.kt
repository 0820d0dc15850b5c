/*
 * Every public method writes one Info log line under the tag "EventTracker": the event name, then
 * its values in argument order. No state is kept between calls.
 */
package app.config

import android.util.Log

/** The pay funnel and page events; this build has no analytics service, so they go to the log. */
object EventTracker {
    private fun log(vararg parts: String) {
        // Parts are joined with single spaces, so a value that holds spaces runs into the next one
        // in the line.
        Log.i("EventTracker", parts.joinToString(" "))
    }

    fun trackPageStart(page: String) = log("pageStart", page)

    fun trackPageEnd(page: String) = log("pageEnd", page)

    fun trackPageAbort(page: String) = log("pageAbort", page)

    fun trackPay(channel: String, price: String) = log("pay", channel, price)

    fun trackCreateOrderSuccess(refer: String) = log("createOrderSuccess", refer)

    fun trackCreateOrderFailed(refer: String) = log("createOrderFailed", refer)

    fun trackPayStart(channel: String, price: String) = log("payStart", channel, price)

    fun trackPaySuccess(channel: String, price: String) = log("paySuccess", channel, price)

    fun trackPayCancelled(channel: String, price: String) = log("payCancelled", channel, price)

    fun trackPayFailed(channel: String, price: String, reason: String) = log("payFailed", channel, price, reason)
}
