/*
 * Holds settings shared by upload requests, each set through a chainable setter that returns this:
 * payload, auth config, media type, headers and three timeouts in milliseconds. A subclass fills
 * requestBuilder, then calls buildRequest to stamp the User-Agent and build, and applyTimeouts to
 * get a client carrying the timeouts.
 */
package app.upload;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pa.http.AuthConfig;
import pa.http.HttpClient;
import pa.http.Request;

public abstract class BaseRequest<T> {
    /**
     * Taken from the runtime class, so a FileUploadRequest gets its own name.
     */
    public final String simpleName = getClass().getSimpleName();
    public T payload;
    public Request.Builder requestBuilder;
    public AuthConfig authConfig;
    public Map<String, String> headers;
    public String mediaType;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;

    /** Null while no requestBuilder is set. */
    public Request buildRequest() {
        if (requestBuilder != null) {
            requestBuilder.header("User-Agent").set("User-Agent", String.format("Ufile-SDK-Java/Ver-%s", "2.6.6"));
            return requestBuilder.build();
        }
        return null;
    }

    public BaseRequest<T> addHeader(String key, String value) {
        // Created on the first addHeader, so headers stays null until then; a repeated key keeps
        // only the last value.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * Returns a client with the configured timeouts, filling unset ones with defaults.
     * The base client is returned unchanged when no timeout is set.
     */
    public HttpClient applyTimeouts(HttpClient baseClient) {
        if (baseClient == null) {
            return null;
        } else if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) {
            return baseClient;
        } else {
            // Fills only unset timeouts and writes the defaults back into the fields; e.g. read
            // 5000 alone gives connect 30000, read 5000 and write 10000.
            connectTimeout = connectTimeout <= 0 ? 30000 : connectTimeout;
            readTimeout = readTimeout <= 0 ? 30000 : readTimeout;
            writeTimeout = writeTimeout <= 0 ? 10000 : writeTimeout;
            return baseClient.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    public BaseRequest<T> setPayload(T payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Milliseconds; zero or negative counts as unset in applyTimeouts.
     */
    public BaseRequest<T> setConnectTimeout(long timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public BaseRequest<T> setReadTimeout(long timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public BaseRequest<T> setAuthConfig(AuthConfig authConfig) {
        this.authConfig = authConfig;
        return this;
    }

    public BaseRequest<T> setWriteTimeout(long timeout) {
        this.writeTimeout = timeout;
        return this;
    }

    public BaseRequest<T> setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
