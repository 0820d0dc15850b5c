// Part of the API server stand-in (see ApiServer.java): voice signatures. The app reads a template
// text aloud, uploads the recording to the file store and sets it as the member's signature, which
// then waits for review (status 1; approve() gives the verdict). Templates come from media.json.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoiceSignApi {
    /** A member's voice signature: the file's URL with its length ("?time=" seconds) and its review status. */
    public static final class Voice {
        public String url;
        public int status;
    }

    static final class Seed {
        List<String> templates;
    }

    /** Signatures shorter than this many seconds are refused, as the app refuses to record them. */
    static final int MIN_SECONDS = 5;

    private final ApiServer server;
    private final Seed seed = SeedFile.read("media.json", Seed.class);
    private final Map<Integer, Voice> voices = new HashMap<>();

    VoiceSignApi(ApiServer server) {
        this.server = server;
        server.route("voice/templates", call -> ApiServer.ok(seed.templates));
        server.route("voice/upload", this::upload);
    }

    /** Member [userId]'s voice signature, or null. */
    public synchronized Voice voice(int userId) {
        return voices.get(userId);
    }

    /** The review's verdict on member [userId]'s signature: approved (status 2), which others then hear. */
    public synchronized void approve(int userId) {
        Voice voice = voices.get(userId);
        if (voice != null) voice.status = 2;
    }

    private Map<String, Object> upload(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        String url = call.param("url");
        int duration = call.intParam("duration");
        if (!url.startsWith(server.url() + "files/")) return ApiServer.fail(4081, "语音文件不存在");
        if (duration < MIN_SECONDS) return ApiServer.fail(4082, "录音时长不能少于" + MIN_SECONDS + "秒");
        Voice voice = new Voice();
        voice.url = url + "?time=" + duration;
        voice.status = 1;
        voices.put(call.user.id, voice);
        return ApiServer.ok(null);
    }
}
