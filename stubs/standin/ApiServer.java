// Stand-in for the app's backend API server: a small HTTP server on 127.0.0.1 (a free port) that
// keeps its state in memory, seeded from seed.json beside this file, and answers each call of the
// app's API layer with the {code, message, data} envelope, computed from its state and the request.
// Each area of the API registers its paths in its own class (LoginApi, ...). Tests start it in the
// same JVM; the start command runs it beside the app.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.UUID;
import java.util.function.Function;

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
        /** The public number shown as the member's ID. */
        public int roomNo;
        /** The code others enter to bind this member as their inviter, and whom this member bound. */
        public String inviteCode;
        public int inviterId;
        /** The real-name check: attempts left, and the name and ID-card number once it passed. */
        public int verifyLeft = 5;
        public String realName;
        public String idCard;
        /** The ids of the members this member blocked, newest first. */
        public List<Integer> blacklist = new ArrayList<>();
        /** Teen mode's password; null while teen mode is off. */
        public String teensPassword;
        /** The bound phone was just confirmed with an SMS code, so it may be replaced. */
        transient boolean phoneConfirmed;
        /** Set when the member completes the profile of a new account: ms since 1970. */
        public long birthday;
        public int gold;
        /** The ids of the members this member follows. */
        public List<Integer> follows = new ArrayList<>();
        /** The member's VIP level; 0 for none. */
        public int vipFlag;
    }

    /** The seed data: members, web pages by name. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
        String appVersion = "";
    }

    /** One request: its parameters and the member whose token it carries (null without one). */
    public static final class Call {
        public final Map<String, String> params;
        public final User user;

        Call(Map<String, String> params, User user) {
            this.params = params;
            this.user = user;
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Function<Call, Map<String, Object>>> routes = new HashMap<>();
    final List<User> users;
    final Map<String, String> pages;
    private final Map<String, User> tokens = new HashMap<>();
    final LoginApi login;
    public final ConfigApi config;
    final String appVersion;
    final GameApi game;
    final MatchApi match;
    final WalletApi wallet;
    final AuthApi auth;
    final DriftBottleApi driftBottle;
    /** The uploaded files, and the plain ones made at the start. */
    final FileApi files;
    public final NobleApi noble;
    public final RankApi rank;
    public final PriceApi price;
    public final GiftApi gift;
    public final UnlockApi unlock;
    public final VoiceSignApi voice;
    public final VideoApi video;
    /** The voice rooms and their public chats. */
    public final RoomApi rooms;
    public final ReportApi reports;
    public final RelationApi relation;
    public final JallaLixApi chatUp;
    public final SceneApi virtual;
    public final DynamicApi dynamic;
    public final SysMsgApi sysMsg;
    /** CP invitations and the CPs formed. */
    public final CpApi cp;
    public final RedEnvelopeApi redEnvelopes;
    /** The IM server: each member's inbox of chat messages. */
    public final ImApi im;

    private ApiServer(Seed seed) throws IOException {
        users = seed.users;
        pages = seed.pages;
        login = new LoginApi(this);
        config = new ConfigApi(this);
        appVersion = seed.appVersion;
        GamesSeed games = GamesSeed.load();
        game = new GameApi(this, games);
        match = new MatchApi(this, games);
        wallet = new WalletApi(this, games);
        auth = new AuthApi(this);
        noble = new NobleApi(this);
        rank = new RankApi(this);
        price = new PriceApi(this);
        new ShopApi(this);
        gift = new GiftApi(this);
        virtual = new SceneApi(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        new ProfileApi(this);
        files = new FileApi(this);
        for (User u : users) if (u.avatar.startsWith("files/")) u.avatar = files.picture(u.avatar.substring("files/".length()));
        dynamic = new DynamicApi(this);
        driftBottle = new DriftBottleApi(this, games);
        new TaskApi(this);
        new AccountApi(this);
        new BlacklistApi(this);
        new SettingsApi(this);
        unlock = new UnlockApi(this);
        voice = new VoiceSignApi(this);
        video = new VideoApi(this);
        new MemberApi(this);
        rooms = new RoomApi(this);
        reports = new ReportApi(this);
        new AlbumApi(this);
        relation = new RelationApi(this);
        chatUp = new JallaLixApi(this);
        sysMsg = new SysMsgApi(this);
        cp = new CpApi(this);
        redEnvelopes = new RedEnvelopeApi(this);
        new SignApi(this);
        im = new ImApi(this);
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

    /** Answers [path] (as the app writes it, without a leading "/") with [handler]. */
    void route(String path, Function<Call, Map<String, Object>> handler) {
        routes.put(path, handler);
    }

    /** Hands every request under [path] to [handler] as it comes (for bodies that are not forms). */
    void serve(String path, HttpHandler handler) {
        server.createContext("/" + path, handler);
    }

    /** The last SMS code "sent" to a phone, or null. */
    public synchronized String smsCode(String phone) {
        return login.smsCodes.get(phone);
    }

    public synchronized User user(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The ids of the members in a chat room. */
    public synchronized java.util.Set<Integer> chatRoomMembers(String roomId) {
        return new java.util.HashSet<>(game.rooms.getOrDefault(roomId, java.util.Set.of()));
    }

    /** The member a token was issued to, or null. */
    public synchronized User userOfToken(String token) {
        return tokens.get(token);
    }

    /** Ends every session of [user]: their tokens are no longer accepted. */
    public synchronized void endSessions(User user) {
        tokens.values().removeIf(u -> u == user);
    }

    /** Whether [user] has a session (logged in somewhere): such a member counts as online. */
    public synchronized boolean hasSession(User user) {
        return tokens.containsValue(user);
    }

    /** Starts a session for [user]: the token the app sends from then on. */
    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** A member's quick-match state {callType, tags, status}, or null. */
    public synchronized Map<String, Object> matchState(int userId) {
        return match.states.get(userId);
    }

    /** The bank card a member bound {bankNumber, userName, identNumber, bankName}, or null. */
    public synchronized Map<String, String> bankCard(int userId) {
        return wallet.cards.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            Function<Call, Map<String, Object>> handler = routes.get(path);
            if (path.startsWith("page/") && pages.containsKey(path.substring(5))) {
                body = pages.get(path.substring(5)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Call call = new Call(params, tokens.get(exchange.getRequestHeaders().getFirst("token")));
                Map<String, Object> answer = handler == null ? fail(404, "Unknown call: " + path) : handler.apply(call);
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // One connection per call: no kept-alive connection outlives a test's server.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    /** The answer to a call that needs a logged-in member and has none. */
    static Map<String, Object> notLoggedIn() {
        return fail(401, "请先登录");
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
