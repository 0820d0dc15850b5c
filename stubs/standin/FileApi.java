// Part of the API server stand-in (see ApiServer.java): file storage. The app uploads files as
// multipart/form-data to upload/file (with its session token) and gets their URLs back, in order;
// GET files/<name> serves them.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class FileApi {
    private final ApiServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    FileApi(ApiServer server) {
        this.server = server;
        server.serve("upload/file", this::upload);
        server.serve("files/", this::download);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, Object> answer;
        synchronized (server) {
            List<byte[]> parts = type != null && type.contains("boundary=")
                    ? fileParts(body, type.substring(type.indexOf("boundary=") + 9)) : List.of();
            if (server.userOfToken(exchange.getRequestHeaders().getFirst("token")) == null) {
                answer = ApiServer.notLoggedIn();
            } else if (parts.isEmpty()) {
                answer = ApiServer.fail(4030, "没有收到文件");
            } else {
                List<String> urls = new ArrayList<>();
                for (byte[] part : parts) {
                    String name = UUID.randomUUID() + ".jpg";
                    files.put(name, part);
                    urls.add(server.url() + "files/" + name);
                }
                answer = ApiServer.ok(urls);
            }
        }
        respond(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (server) {
            file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (file == null) respond(exchange, 404, new byte[0], "text/plain");
        else respond(exchange, 200, file, "image/jpeg");
    }

    private static void respond(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The contents of the parts of a multipart body that carry a file. */
    private static List<byte[]> fileParts(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int headersEnd = indexOf(body, blank, at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) parts.add(Arrays.copyOfRange(body, headersEnd + blank.length, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
