// Stand-in for the UFile upload SDK's upload target, which no registry serves (with the rest of
// pa.http, pa.body and pa.model: the members app/upload calls, handing the work on to OkHttp).
package pa.model;

/** Where a file goes: the upload URL and the name it is stored under. */
public class UploadInfo {
    private final String url;
    private final String keyName;

    public UploadInfo(String url, String keyName) {
        this.url = url;
        this.keyName = keyName;
    }

    public String getUrl() {
        return url;
    }

    public String getKeyName() {
        return keyName;
    }
}
