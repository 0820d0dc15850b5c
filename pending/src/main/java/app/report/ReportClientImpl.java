package app.report;

import android.content.Context;

import com.alipay.security.mobile.module.http.model.b;
import com.alipay.security.mobile.module.http.model.c;
import com.alipay.security.mobile.module.http.model.d;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;

import pa.sdk.SdkClient;
import pa.sdk.SdkClientFactory;

public class ReportClientImpl implements ReportClient {

    public static SdkClient sdkClient;
    public static ReportClient instance;

    /**
     * Returns null for a null context. Only the first successful call creates the client, so later
     * calls ignore their context and productName. The static sdkClient is shared by every caller.
     */
    public static ReportClient getInstance(Context context, String productName) {
        if (context == null) return null;
        if (instance == null) {
            sdkClient = SdkClientFactory.create(context,productName);
            instance = new ReportClientImpl();
        }
        return instance;
    }

    @Override
    public c sendRequest(d requestWrapperModel) throws InterruptedException {

        DataReportRequest request = b.a(requestWrapperModel);

        // sdkClient is assigned only in getInstance, so that must have run first.
        return b.a(sdkClient.report(request));
    }

    @Override
    public boolean isEnabled(String component) throws JSONException {
        return sdkClient.isEnabled(component);
    }


}
