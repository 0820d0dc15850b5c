/*
 * Declares a client that sends one request and reports whether a named component is switched on.
 */
package app.report;

import com.alipay.sdk.m.k0.c;
import com.alipay.sdk.m.k0.d;

import org.json.JSONException;

public interface ReportClient {

    /**
     * 发送请求
     */
    c sendRequest(d request) throws InterruptedException;

    /**
     * 返回功能开关状态
     */
    boolean isEnabled(String component) throws JSONException;
}
