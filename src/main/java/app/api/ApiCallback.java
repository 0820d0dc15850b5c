package app.api;

import com.hiquan.R;
import common.api.ResponseListener;
import zyx.unico.sdk.basic.BaseResponseBean;
import zyx.unico.sdk.basic.api.ServerException;
import zyx.unico.sdk.tools.Util;

/**
 * The result of one API call. Override what you need: a failure shows the server's message (or a
 * network error) unless onFailure is overridden without calling super.
 */
public class ApiCallback<T> {

    /** Called with the adapter that delivers to this callback, before the request starts. */
    public void attach(ResponseListener<?> listener) {
    }

    /** The whole answer, before onSuccess or onFailure. */
    public void invoke(BaseResponseBean<T> response) {
    }

    public void onSuccess(T data) {
    }

    public void onFailure(Throwable t) {
        if (t instanceof ServerException) Util.showToast(t.getMessage());
        else Util.showToast(R.string.network_error);
    }
}
