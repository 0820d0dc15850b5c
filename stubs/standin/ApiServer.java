// Stand-in for the app's backend API server: a small HTTP server on 127.0.0.1 (a free port) that
// keeps its state in memory, seeded from seed.json beside this file, and answers each call of the
// app's API layer with the {code, message, data} envelope, computed from its state and the request.
// Tests start it in the same JVM; the start command runs it beside the app.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ApiServer {
    /** A member as the server keeps it. */
    public static final class User {
        public int id;
        public String phone;
        public String nickname;
        public String avatar;
        public int gender;
        /** In the cooling-off period of an account deletion: a login must be confirmed. */
        public boolean frozen;
    }

    private static final class Seed {
        List<User> users = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final List<User> users;
    private final Map<String, String> pages;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();

    private ApiServer(Seed seed) throws IOException {
        users = seed.users;
        pages = seed.pages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with the state of seed.json. */
    public static ApiServer start() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new ApiServer(new Gson().fromJson(in, Seed.class));
        }
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to a phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User user(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The member a token was issued to, or null. */
    public synchronized User userOfToken(String token) {
        return tokens.get(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("page/") && pages.containsKey(path.substring(5))) {
                body = pages.get(path.substring(5)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = gson.toJson(answer(path, params)).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        switch (path) {
            case "account/sendSmsCode": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) return fail(4001, "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                return ok(null);
            }
            case "account/loginBySms": {
                String phone = p.getOrDefault("phone", "");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(p.get("code"))) return fail(4002, "验证码错误或已过期");
                User user = user(phone);
                if (user != null && user.frozen && !"1".equals(p.get("accreditType"))) {
                    return fail(4022, "该账号正处于注销冷静期，继续登录将撤销注销申请");
                }
                if (user == null) {
                    user = new User();
                    user.id = 100000 + users.size() + 1;
                    user.phone = phone;
                    users.add(user);
                }
                user.frozen = false;
                smsCodes.remove(phone);
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", user.id);
                data.put("token", token);
                data.put("nickname", user.nickname);
                data.put("avatar", user.avatar);
                data.put("gender", user.gender);
                return ok(data);
            }
            default:
                return fail(404, "Unknown call: " + path);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
