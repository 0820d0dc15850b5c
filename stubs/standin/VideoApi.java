// Part of the API server stand-in (see ApiServer.java): members' profile videos (type 0 public, 1
// private) and the cover video a verified member submits. New videos wait for review (videoStatus
// 0; approve() gives the verdict). Seeded from media.json; seeded URLs are relative to the server.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VideoApi {
    /** A video as the server keeps it. */
    public static final class Video {
        public int id;
        public int userId;
        public String videoUrl;
        public int width;
        public int height;
        public int type;
        public int videoStatus;
    }

    static final class Seed {
        List<Video> videos;
    }

    /** A member keeps at most this many profile videos. */
    static final int MAX_VIDEOS = 20;

    private final ApiServer server;
    private final List<Video> videos;
    private final Map<Integer, Video> covers = new HashMap<>();
    private int lastId;

    VideoApi(ApiServer server) {
        this.server = server;
        videos = SeedFile.read("media.json", Seed.class).videos;
        for (Video v : videos) {
            server.files.video(v.videoUrl.substring("files/".length()));
            v.videoUrl = server.url() + v.videoUrl;
            lastId = Math.max(lastId, v.id);
        }
        server.route("video/list", this::list);
        server.route("video/upload", this::upload);
        server.route("video/delete", this::delete);
        server.route("video/cover", this::cover);
        server.route("video/uploadCover", this::uploadCover);
    }

    /** Member [userId]'s profile videos, oldest first. */
    public synchronized List<Video> videos(int userId) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) if (v.userId == userId) list.add(v);
        return list;
    }

    /** Member [userId]'s cover video, or null. */
    public synchronized Video cover(int userId) {
        return covers.get(userId);
    }

    /** The review's verdict on video [id] (a profile or a cover video): approved (videoStatus 1), which others then see. */
    public synchronized void approve(int id) {
        for (Video v : videos) if (v.id == id) v.videoStatus = 1;
        for (Video v : covers.values()) if (v.id == id) v.videoStatus = 1;
    }

    private static Map<String, Object> json(Video v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("videoUrl", v.videoUrl);
        m.put("width", v.width);
        m.put("height", v.height);
        m.put("type", v.type);
        m.put("videoStatus", v.videoStatus);
        return m;
    }

    /** Another member sees only the reviewed videos; the owner sees all of them. */
    private Map<String, Object> list(ApiServer.Call call) {
        int memberId = call.intParam("memberId");
        boolean own = call.user != null && call.user.id == memberId;
        List<Map<String, Object>> data = new ArrayList<>();
        for (Video v : videos(memberId)) if (own || v.videoStatus == 1) data.add(json(v));
        return ApiServer.ok(data);
    }

    private Video fromCall(ApiServer.Call call) {
        Video v = new Video();
        v.id = ++lastId;
        v.userId = call.user.id;
        v.videoUrl = call.param("videoUrl");
        v.width = call.intParam("width");
        v.height = call.intParam("height");
        return v;
    }

    private Map<String, Object> upload(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (!call.param("videoUrl").startsWith(server.url() + "files/")) return ApiServer.fail(4091, "视频文件不存在");
        if (videos(call.user.id).size() >= MAX_VIDEOS) return ApiServer.fail(4092, "上传视频超过上限");
        int type = call.intParam("type");
        if (type == 1 && call.user.gender != 2) return ApiServer.fail(4093, "只有女用户可以上传专享视频");
        Video v = fromCall(call);
        v.type = type;
        videos.add(v);
        return ApiServer.ok(json(v));
    }

    private Map<String, Object> delete(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int id = call.intParam("id");
        for (Video v : videos) {
            if (v.id != id) continue;
            if (v.userId != call.user.id) return ApiServer.fail(4094, "只能删除自己的视频");
            videos.remove(v);
            return ApiServer.ok(null);
        }
        return ApiServer.fail(4095, "视频不存在");
    }

    /** Member memberId's cover video: the member's own in any state, another's once approved. */
    private Map<String, Object> cover(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int memberId = call.intParam("memberId");
        Video v = covers.get(memberId);
        if (v != null && memberId != call.user.id && v.videoStatus != 1) v = null;
        return ApiServer.ok(v == null ? null : json(v));
    }

    /** Only a member who passed the real-person check (status 2) may submit a cover video. */
    private Map<String, Object> uploadCover(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Object status = server.auth.realPerson.getOrDefault(call.user.id, Map.of()).get("realPersonStatus");
        if (!Integer.valueOf(2).equals(status)) return ApiServer.fail(4096, "请先完成真人认证");
        if (!call.param("videoUrl").startsWith(server.url() + "files/")) return ApiServer.fail(4091, "视频文件不存在");
        Video v = fromCall(call);
        covers.put(call.user.id, v);
        return ApiServer.ok(json(v));
    }
}
