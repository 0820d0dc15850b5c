/*
 * Routes requests and switch queries through one shared SDK client, created with the single
 * instance by the first getInstance call given a non-null context.
 */
package app.report;

import android.content.Context;

import com.alipay.sdk.m.k0.b;
import com.alipay.sdk.m.k0.c;
import com.alipay.sdk.m.k0.d;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;

import com.alipay.sdk.m.i0.a;

public class ReportClientImpl implements ReportClient {

    public static a sdkClient;
    public static ReportClient instance;

    /**
     * A null context returns null and creates nothing; later calls with a non-null context return
     * the same instance and ignore productName.
     */
    public static ReportClient getInstance(Context context, String productName) {
        if (context == null) return null;
        if (instance == null) {
            sdkClient = com.alipay.sdk.m.i0.d.a(context,productName);
            instance = new ReportClientImpl();
        }
        return instance;
    }

    @Override
    public c sendRequest(d requestWrapperModel) throws InterruptedException {

        DataReportRequest request = b.a(requestWrapperModel);

        // sdkClient is set only in getInstance, which must have run first.
        return b.a(sdkClient.a(request));
    }

    @Override
    public boolean isEnabled(String component) throws JSONException {
        return sdkClient.logCollect(component);
    }


}
