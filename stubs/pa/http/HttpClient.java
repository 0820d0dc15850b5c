// Stand-in for the UFile upload SDK's HTTP client (see pa/model/UploadInfo.java), over OkHttp.
package pa.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class HttpClient {
    private final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient());
    }

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    /** Sends [request] and waits for the answer. */
    public Response execute(Request request) {
        try (okhttp3.Response response = client.newCall(request.request).execute()) {
            return new Response(response.code(), response.body() == null ? "" : response.body().string());
        } catch (IOException e) {
            return new Response(-1, String.valueOf(e.getMessage()));
        }
    }

    public static class Builder {
        private final OkHttpClient.Builder builder;

        Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build());
        }
    }
}
