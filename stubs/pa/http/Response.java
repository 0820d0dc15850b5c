// Stand-in for the UFile upload SDK's HTTP response (see pa/model/UploadInfo.java).
package pa.http;

/** The status and body of an answer; code -1 and the error's text when none came. */
public class Response {
    private final int code;
    private final String body;

    Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
