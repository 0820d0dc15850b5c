// Part of the API server stand-in (see ApiServer.java): chat-ups (搭讪). A member's greetings (at
// most the config's CHAT_UP_SET_LIMIT), sending one to a member once a day (into both members' IM,
// in the sender's name), and the chat-ups a female member may send today: free ones by her heart
// level plus those bought with coins. Seeded from chatup.json.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JallaLixApi {
    /** A greeting; chatType 0 text, 1 voice, 2 text with voice (voiceDuration in seconds). */
    public static final class Greeting {
        public int jallaLixId;
        public int memberId;
        public int chatType;
        public String chatContent = "";
        public String voiceUrl = "";
        public int voiceDuration;
    }

    /** A picture (coverType 0) or video (1) a member may show with her chat-ups; its URL is relative to the server's. */
    static final class Cover {
        int memberId;
        String coverUrl;
        int coverType;
        int width;
        int height;
    }

    /** A chat-up sent: from whom to whom, which greeting (0: the server's default), on which day. */
    public static final class Sent {
        public int fromId;
        public int toId;
        public int jallaLixId;
        public String content;
        public int chatSource;
        String day;
    }

    static final class Seed {
        List<Greeting> greetings = new ArrayList<>();
        List<String> defaultGreetings = new ArrayList<>();
        List<Integer> freeByHeartLevel = new ArrayList<>();
        Map<String, Integer> heartLevels = new HashMap<>();
        int price;
        List<String> buyTitles = new ArrayList<>();
        String buyTips = "";
        List<Cover> covers = new ArrayList<>();
        /** The cover each member chose, by member id. */
        Map<String, String> checkedCovers = new HashMap<>();
    }

    private final ApiServer server;
    private final Seed seed = SeedFile.read("chatup.json", Seed.class);
    private int lastId;
    public final List<Sent> sent = new ArrayList<>();
    /** Chat-ups each member may still send, for the day in [days]. */
    private final Map<Integer, Integer> left = new HashMap<>();
    private final Map<Integer, String> days = new HashMap<>();
    private final Map<Integer, Sent> lastDefault = new HashMap<>();

    JallaLixApi(ApiServer server) {
        this.server = server;
        for (Greeting g : seed.greetings) {
            lastId = Math.max(lastId, g.jallaLixId);
            // A seeded voice is silence as long as the greeting says; its URL is the server's, as an uploaded one's.
            if (!g.voiceUrl.isEmpty()) g.voiceUrl = server.files.silence(g.voiceUrl.substring("files/".length()), g.voiceDuration);
        }
        for (String t : seed.buyTitles) server.files.picture(t);
        for (Cover c : seed.covers) {
            String name = c.coverUrl.substring("files/".length());
            if (name.endsWith(".mp4")) server.files.video(name); else server.files.picture(name);
        }
        server.route("chatUp/list", this::list);
        server.route("chatUp/add", this::add);
        server.route("chatUp/delete", this::delete);
        server.route("privateChat/anchorJallaLix", this::send);
        server.route("privateChat/randomJallaLix", this::lastDefault);
        server.route("privateChat/todayJallaLix", this::today);
        server.route("privateChat/buyJallaLixInfo", this::buyInfo);
        server.route("privateChat/jallaLixCost", call -> ApiServer.ok(Math.max(call.intParam("count"), 0) * seed.price));
        server.route("privateChat/buyJallaLix", this::buy);
        server.route("chatUp/covers", this::covers);
        server.route("chatUp/setCover", this::setCover);
    }

    /** The greetings of member [memberId], oldest first. */
    public List<Greeting> greetings(int memberId) {
        synchronized (server) {
            List<Greeting> list = new ArrayList<>();
            for (Greeting g : seed.greetings) if (g.memberId == memberId) list.add(g);
            return list;
        }
    }

    /** The cover member [memberId] chose for her chat-ups (its full URL), or null. */
    public String checkedCover(int memberId) {
        synchronized (server) {
            String url = seed.checkedCovers.get(String.valueOf(memberId));
            return url == null ? null : server.url() + url;
        }
    }

    /** The chat-ups member [memberId] may still send today. */
    public int chatUpsLeft(int memberId) {
        synchronized (server) {
            String today = LocalDate.now().toString();
            if (!today.equals(days.get(memberId))) {
                days.put(memberId, today);
                left.put(memberId, seed.freeByHeartLevel.get(heartLevel(memberId)));
            }
            return left.get(memberId);
        }
    }

    /** Sets what member [memberId] may still send today. */
    public void setChatUpsLeft(int memberId, int count) {
        synchronized (server) {
            chatUpsLeft(memberId);
            left.put(memberId, count);
        }
    }

    private int heartLevel(int memberId) {
        return Math.min(seed.heartLevels.getOrDefault(String.valueOf(memberId), 0), seed.freeByHeartLevel.size() - 1);
    }

    private int limit() {
        try {
            return Integer.parseInt(server.config.items.getOrDefault("CHAT_UP_SET_LIMIT", "5"));
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    private Map<String, Object> list(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.intParam("type") != 1) return ApiServer.fail(4040, "未知的搭讪语类型");
        return ApiServer.ok(greetings(call.user.id));
    }

    private Map<String, Object> add(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int limit = limit();
        if (greetings(call.user.id).size() >= limit) return ApiServer.fail(4041, "最多只能设置" + limit + "条搭讪语哦~");
        Greeting g = new Greeting();
        g.chatType = call.intParam("chatType");
        g.chatContent = call.param("chatContent").trim();
        g.voiceUrl = call.param("voiceUrl");
        g.voiceDuration = call.intParam("voiceDuration");
        boolean text = !g.chatContent.isEmpty(), voice = !g.voiceUrl.isEmpty();
        if (g.chatType != (voice ? (text ? 2 : 1) : 0) || !(text || voice)) return ApiServer.fail(4042, "请输入文字或录制语音");
        if (voice && (g.voiceDuration < 5 || g.voiceDuration > 60)) return ApiServer.fail(4043, "语音时长需在5到60秒之间");
        g.jallaLixId = ++lastId;
        g.memberId = call.user.id;
        seed.greetings.add(g);
        return ApiServer.ok(g);
    }

    private Map<String, Object> delete(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int id = call.intParam("jallaLixId");
        boolean removed = seed.greetings.removeIf(g -> g.jallaLixId == id && g.memberId == call.user.id);
        return removed ? ApiServer.ok(null) : ApiServer.fail(4044, "搭讪语不存在");
    }

    /** Sends a greeting (or with isDefault=1 one of the server's) to chatMemberId, once a day each. */
    private Map<String, Object> send(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        ApiServer.User to = server.user(call.intParam("chatMemberId"));
        if (to == null) return ApiServer.fail(4045, "用户不存在");
        if (to.gender == call.user.gender) return ApiServer.fail(4046, "相同性别不允许搭讪");
        boolean byDefault = call.intParam("isDefault") == 1;
        Greeting greeting = null;
        if (byDefault) {
            greeting = new Greeting();
            greeting.chatContent = seed.defaultGreetings.get(sent.size() % seed.defaultGreetings.size());
        } else {
            for (Greeting g : greetings(call.user.id)) if (g.jallaLixId == call.intParam("jallaLixId")) greeting = g;
            if (greeting == null) return ApiServer.fail(4044, "搭讪语不存在");
        }
        String content = greeting.chatContent;
        String today = LocalDate.now().toString();
        for (Sent s : sent) {
            if (s.fromId == call.user.id && s.toId == to.id && s.day.equals(today)) return ApiServer.fail(20003, "今天已经和TA打过招呼了，明天再来吧~");
        }
        int count = chatUpsLeft(call.user.id);
        if (count <= 0) return ApiServer.fail(4047, "今日搭讪次数已用完，可以购买更多哦~");
        left.put(call.user.id, count - 1);
        Sent s = new Sent();
        s.fromId = call.user.id;
        s.toId = to.id;
        s.jallaLixId = byDefault ? 0 : call.intParam("jallaLixId");
        s.content = content;
        s.chatSource = call.intParam("chatSource");
        s.day = today;
        sent.add(s);
        // Sent in the sender's name to both sides' IM (the sender's copy as sent): its voice, then its text.
        if (!greeting.voiceUrl.isEmpty()) deliver(s, "RC:HQVCMsg", Map.of("remoteUrl", greeting.voiceUrl, "duration", greeting.voiceDuration));
        if (!content.isEmpty()) deliver(s, "RC:TxtMsg", Map.of("content", content));
        if (!byDefault) return ApiServer.ok(null);
        lastDefault.put(call.user.id, s);
        return ApiServer.fail(20011, "已为你发送默认搭讪");
    }

    private void deliver(Sent s, String objectName, Map<String, Object> content) {
        server.im.post(s.fromId, s.fromId, s.toId, objectName, content);
        server.im.post(s.toId, s.fromId, s.toId, objectName, content);
    }

    private Map<String, Object> lastDefault(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Sent s = lastDefault.get(call.user.id);
        if (s == null) return ApiServer.fail(4048, "还没有发送过默认搭讪");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chatContent", s.content);
        data.put("chatType", 0);
        data.put("jallaLixId", 0);
        return ApiServer.ok(data);
    }

    private Map<String, Object> today(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.user.gender != 2) return ApiServer.fail(4003, "仅女用户可以搭讪");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("freeJallaLixCount", chatUpsLeft(call.user.id));
        data.put("heartLevel", heartLevel(call.user.id));
        data.put("dailyFreeCount", seed.freeByHeartLevel.get(heartLevel(call.user.id)));
        return ApiServer.ok(data);
    }

    private Map<String, Object> buyInfo(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < seed.buyTitles.size(); i++) data.put("title" + (i + 1) + "Url", server.url() + "files/" + seed.buyTitles.get(i));
        data.put("bottomTips", String.format(seed.buyTips, seed.price, server.gift.coins(call.user.id)));
        return ApiServer.ok(data);
    }

    /** Buys chat-ups for today with coins; without enough coins nothing is bought. */
    private Map<String, Object> buy(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.user.gender != 2) return ApiServer.fail(4003, "仅女用户可以搭讪");
        int count = call.intParam("count");
        if (count <= 0 || count > 10000) return ApiServer.fail(4049, "购买数量不正确");
        if (!server.gift.spendCoins(call.user.id, count * seed.price)) return ApiServer.fail(4050, "金币不足，请先充值");
        left.put(call.user.id, chatUpsLeft(call.user.id) + count);
        return ApiServer.ok(null);
    }

    private Map<String, Object> covers(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        String checked = seed.checkedCovers.get(String.valueOf(call.user.id));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Cover c : seed.covers) {
            if (c.memberId != call.user.id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("coverUrl", server.url() + c.coverUrl);
            m.put("coverType", c.coverType);
            m.put("checkStatus", c.coverUrl.equals(checked));
            m.put("width", c.width);
            m.put("height", c.height);
            list.add(m);
        }
        return ApiServer.ok(list);
    }

    /** Chooses one of the member's covers (by its full URL); choosing the chosen one again clears it. */
    private Map<String, Object> setCover(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        String key = String.valueOf(call.user.id);
        for (Cover c : seed.covers) {
            if (c.memberId != call.user.id || !call.param("coverUrl").equals(server.url() + c.coverUrl)) continue;
            if (c.coverUrl.equals(seed.checkedCovers.get(key))) seed.checkedCovers.remove(key);
            else seed.checkedCovers.put(key, c.coverUrl);
            return ApiServer.ok(null);
        }
        return ApiServer.fail(4051, "封面不存在");
    }
}
