// Part of the API server stand-in (see ApiServer.java): file storage. The app uploads files as
// multipart/form-data to upload/file (with its session token) and gets their URLs back, in order;
// GET files/<name> serves them with the type their name's extension gives, and files/<video>?cover=1
// the cover uploaded with the video. Other areas add plain files made here when the server starts
// (a one-colour picture, a silent voice clip, a plain video clip).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

final class FileApi {
    private final ApiServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /** A video's file name to that of the cover uploaded with it. */
    private final Map<String, String> covers = new HashMap<>();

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
            List<Map.Entry<String, byte[]>> parts = type != null && type.contains("boundary=")
                    ? fileParts(body, type.substring(type.indexOf("boundary=") + 9)) : List.of();
            if (server.userOfToken(exchange.getRequestHeaders().getFirst("token")) == null) {
                answer = ApiServer.notLoggedIn();
            } else if (parts.isEmpty()) {
                answer = ApiServer.fail(4030, "没有收到文件");
            } else {
                List<String> urls = new ArrayList<>();
                for (Map.Entry<String, byte[]> part : parts) {
                    String sent = part.getKey();
                    String name = UUID.randomUUID() + (sent.contains(".") ? sent.substring(sent.lastIndexOf('.')) : "");
                    files.put(name, part.getValue());
                    urls.add(server.url() + "files/" + name);
                }
                answer = ApiServer.ok(urls);
            }
        }
        respond(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] file;
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        synchronized (server) {
            if ("cover=1".equals(exchange.getRequestURI().getQuery())) name = covers.getOrDefault(name, "");
            file = files.get(name);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (file == null) respond(exchange, 404, new byte[0], "text/plain");
        else respond(exchange, 200, file, type == null ? "application/octet-stream" : type);
    }

    /** The file at [coverUrl] is the cover of the video at [videoUrl]. */
    void cover(String videoUrl, String coverUrl) {
        covers.put(videoUrl.substring(videoUrl.lastIndexOf('/') + 1), coverUrl.substring(coverUrl.lastIndexOf('/') + 1));
    }

    /** At the server's start: stores a plain one-colour picture as [name] (its extension names the format); its URL. */
    String picture(String name) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 8, 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(name, out.toByteArray());
        return server.url() + "files/" + name;
    }

    /** At the server's start: stores [seconds] of silence as the WAV file [name] (8 kHz, 8 bits, mono); its URL. */
    String silence(String name, int seconds) {
        int size = 8000 * seconds;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        files.put(name, wav.array());
        return server.url() + "files/" + name;
    }

    /** At the server's start: stores the plain one-second clip shipped beside these classes (placeholder.mp4) as [name]. */
    void video(String name) {
        try (java.io.InputStream in = FileApi.class.getResourceAsStream("placeholder.mp4")) {
            files.put(name, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file names and contents of the parts of a multipart body that carry a file. */
    private static List<Map.Entry<String, byte[]>> fileParts(byte[] body, String boundary) {
        List<Map.Entry<String, byte[]>> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int headersEnd = indexOf(body, blank, at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            int name = headers.indexOf("filename=\"");
            if (name >= 0) parts.add(Map.entry(headers.substring(name + 10, headers.indexOf('"', name + 10)),
                    Arrays.copyOfRange(body, headersEnd + blank.length, next - 2)));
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
