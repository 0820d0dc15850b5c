// Stand-in for the UFile upload SDK's HTTP helpers (see pa/model/UploadInfo.java).
package pa.http;

import java.util.Map;
import okhttp3.Headers;

public final class Util {
    private Util() {
    }

    public static Headers toHeaders(Map<String, String> headers) {
        return Headers.of(headers);
    }
}
