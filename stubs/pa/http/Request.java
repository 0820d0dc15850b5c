// Stand-in for the UFile upload SDK's HTTP request (see pa/model/UploadInfo.java), over OkHttp's.
package pa.http;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class Request {
    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder headers(Headers headers) {
            builder.headers(headers);
            return this;
        }

        /** The body is sent with POST. */
        public Builder body(RequestBody body) {
            builder.post(body);
            return this;
        }

        /** Opens the header [name] for replacing: set(name, value) drops its old values first. */
        public HeaderEditor header(String name) {
            builder.removeHeader(name);
            return new HeaderEditor();
        }

        public Request build() {
            return new Request(builder.build());
        }

        public class HeaderEditor {
            public Builder set(String name, String value) {
                builder.header(name, value);
                return Builder.this;
            }
        }
    }
}
