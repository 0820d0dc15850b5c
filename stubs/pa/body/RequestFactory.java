// Stand-in for the UFile upload SDK's upload body (see pa/model/UploadInfo.java): a multipart form
// with the signature and the file, written in blocks, over OkHttp's MultipartBody.
package pa.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import pa.http.AuthConfig;
import pa.model.UploadConfig;
import pa.model.UploadInfo;

public class RequestFactory extends RequestBody {
    private File file;
    private AuthConfig authConfig;
    private UploadInfo uploadInfo;
    private UploadConfig uploadConfig = UploadConfig.defaultConfig();
    private long blockSize;
    private String mediaType;
    private MultipartBody form;

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public RequestFactory file(File file) {
        this.file = file;
        return this;
    }

    public RequestFactory mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestFactory authConfig(AuthConfig authConfig) {
        this.authConfig = authConfig;
        return this;
    }

    public RequestFactory uploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
        return this;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    private MultipartBody form() {
        if (form == null) {
            String name = uploadInfo.getKeyName();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("FileName", name);
            // The stub signs the key name alone, while UFile's signature covers a string built
            // from the method, Content-MD5, Content-Type, date and the bucket/key resource.
            if (authConfig != null) builder.addFormDataPart("Authorization", authConfig.sign(name));
            form = builder.addFormDataPart("file", name, new FileBlocks()).build();
        }
        return form;
    }

    @Override
    public MediaType contentType() {
        return form().contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return form().contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        form().writeTo(sink);
    }

    /** The file's bytes, written a block at a time: the block size set, else the config's. */
    private class FileBlocks extends RequestBody {
        @Override
        public MediaType contentType() {
            return MediaType.parse(mediaType == null ? "application/octet-stream" : mediaType);
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] block = new byte[(int) Math.min(blockSize > 0 ? blockSize : uploadConfig.getBlockSize(), 1 << 20)];
            try (InputStream in = new FileInputStream(file)) {
                for (int n; (n = in.read(block)) > 0; ) sink.write(block, 0, n);
            }
        }
    }
}
