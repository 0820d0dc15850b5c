package app.upload;

import java.io.File;
import java.util.HashMap;

import pa.body.RequestFactory;
import pa.http.HttpClient;
import pa.http.Request;
import pa.http.Response;
import pa.http.Util;
import pa.model.UploadConfig;
import pa.model.UploadInfo;

/**
 * Uploads the payload file through a RequestFactory body.
 */
public class FileUploadRequest extends BaseRequest<File> {
    public RequestFactory requestFactory;
    public UploadConfig uploadConfig;
    public UploadInfo uploadInfo;

    public FileUploadRequest(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
        this.requestFactory = new RequestFactory();
    }

    public FileUploadRequest setBlockSize(long blockSize) {
        this.requestFactory.setBlockSize(blockSize);
        return this;
    }

    public FileUploadRequest setUploadConfig(UploadConfig config) {
        this.uploadConfig = config;
        return this;
    }

    public Response execute(HttpClient baseClient) {
        // The factory gets the payload, media type, authConfig and uploadInfo only here, so their setters must
        // run before execute. A null upload config falls back to the default config.
        this.requestFactory.file(payload).mediaType(mediaType).authConfig(authConfig).uploadInfo(uploadInfo)
                .setUploadConfig(uploadConfig == null ? UploadConfig.defaultConfig() : uploadConfig);
        // Guarantees a map for Util.toHeaders even when no header was added.
        if (headers == null) {
            headers = new HashMap<>();
        }
        requestBuilder = new Request.Builder().url(uploadInfo.getUrl()).headers(Util.toHeaders(headers)).body(requestFactory);
        // baseClient must be non-null, since applyTimeouts returns null for null.
        return applyTimeouts(baseClient).execute(buildRequest());
    }
}
