// Part of the API server stand-in (see ApiServer.java): the dynamic feed. Posts, their comments and
// likes, seeded from dynamic.json beside this file; the follow tab lists the posts of the members the
// caller follows (ApiServer.User.follows).
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DynamicApi {
    public static final class Image {
        public String imgUrl;
        public int width;
        public int height;
    }

    public static final class Comment {
        public int id;
        public int dynamicId;
        public int memberId;
        /** The member the comment answers, 0 for a comment on the post itself. */
        public int toMemberId;
        public String content;
        public long createTime;
    }

    public static final class Post {
        public int id;
        public int memberId;
        /** 0 pictures, 1 video (images[0] is the video, images[1] its cover), 2 text only. */
        public int type;
        public String content = "";
        public String position;
        public List<Image> images = new ArrayList<>();
        public long createTime;
        public List<Integer> praises = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    static final class Seed {
        List<Post> posts = new ArrayList<>();
        Map<Integer, Integer> unread = new HashMap<>();
    }

    private static final int PAGE_SIZE = 20;
    private final ApiServer server;
    public final List<Post> posts;
    /** Per author: comments and likes by others not yet seen. */
    private final Map<Integer, Integer> unread;
    private int nextId = 1;

    DynamicApi(ApiServer server) {
        this.server = server;
        Seed seed;
        try (InputStreamReader in = new InputStreamReader(
                DynamicApi.class.getResourceAsStream("dynamic.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        posts = seed.posts;
        unread = seed.unread;
        for (Post p : posts) {
            nextId = Math.max(nextId, p.id + 1);
            for (Comment c : p.comments) nextId = Math.max(nextId, c.id + 1);
            for (Image i : p.images) server.files.picture(i.imgUrl.substring("files/".length()));
        }
        server.route("dynamic/list", this::list);
        server.route("dynamic/unreadCount", this::unreadCount);
        server.route("dynamic/publish", this::publish);
        server.route("dynamic/detail", this::detail);
        server.route("dynamic/comment", this::comment);
        server.route("dynamic/deleteComment", this::deleteComment);
        server.route("dynamic/praise", this::praise);
        server.route("dynamic/delete", this::delete);
        server.route("dynamic/memberList", this::memberList);
    }

    public synchronized Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    public synchronized int unread(int memberId) {
        return unread.getOrDefault(memberId, 0);
    }

    /** type 1: every post (hot); type 2: the posts of the members the caller follows. Newest first. */
    private Map<String, Object> list(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        List<Integer> followed = call.user.follows;
        List<Post> chosen = new ArrayList<>();
        for (Post p : posts) if (call.intParam("type") != 2 || followed.contains(p.memberId)) chosen.add(p);
        chosen.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        int from = Math.max(call.intParam("page") - 1, 0) * PAGE_SIZE;
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE_SIZE, chosen.size()); i++) page.add(item(chosen.get(i), call.user));
        return ApiServer.ok(page);
    }

    /** Member memberId's posts (a profile's 动态 tab), newest first. */
    private Map<String, Object> memberList(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (server.user(call.intParam("memberId")) == null) return ApiServer.fail(4050, "用户不存在");
        List<Post> chosen = new ArrayList<>();
        for (Post p : posts) if (p.memberId == call.intParam("memberId")) chosen.add(p);
        chosen.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> list = new ArrayList<>();
        for (Post p : chosen) list.add(item(p, call.user));
        return ApiServer.ok(list);
    }

    private Map<String, Object> unreadCount(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        if (call.intParam("clear") == 1) unread.remove(call.user.id);
        return ApiServer.ok(unread.getOrDefault(call.user.id, 0));
    }

    /** dynamicType 0 with imgUrls "url#w#h,...", 1 with videoUrl and coverUrl "url#w#h", 2 text only. */
    private Map<String, Object> publish(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = new Post();
        p.type = call.intParam("dynamicType");
        p.content = call.param("content").trim();
        p.position = call.param("position").isEmpty() ? null : call.param("position");
        String urls = p.type == 0 ? call.param("imgUrls") : p.type == 1 ? call.param("videoUrl") + "," + call.param("coverUrl") : "";
        for (String u : urls.split(",")) {
            String[] parts = u.split("#");
            if (parts[0].isEmpty()) continue;
            Image image = new Image();
            image.imgUrl = parts[0];
            image.width = parts.length > 2 ? Integer.parseInt(parts[1]) : 0;
            image.height = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            p.images.add(image);
        }
        if (p.type == 0 && (p.images.isEmpty() || p.images.size() > 9)) return ApiServer.fail(4101, "请选择1到9张图片");
        if (p.type == 1 && p.images.size() != 2) return ApiServer.fail(4102, "视频上传失败，请重试");
        if (p.type == 2 && p.content.isEmpty()) return ApiServer.fail(4103, "请输入动态内容");
        if (p.content.length() > 250) return ApiServer.fail(4104, "动态内容不能超过250字");
        p.id = nextId++;
        p.memberId = call.user.id;
        p.createTime = System.currentTimeMillis();
        posts.add(p);
        if (p.type == 1) server.files.cover(p.images.get(0).imgUrl, p.images.get(1).imgUrl);
        return ApiServer.ok(p.id);
    }

    private Map<String, Object> detail(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = post(call.intParam("dynamicId"));
        if (p == null) return ApiServer.fail(4110, "动态已被删除");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dynamic", item(p, call.user));
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) comments.add(comment(c));
        data.put("comments", comments);
        return ApiServer.ok(data);
    }

    /** type 1 comments the post, type 2 answers the comment commentId. */
    private Map<String, Object> comment(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = post(call.intParam("dynamicId"));
        if (p == null) return ApiServer.fail(4110, "动态已被删除");
        String content = call.param("content").trim();
        if (content.isEmpty()) return ApiServer.fail(4111, "请输入评论内容");
        Comment c = new Comment();
        if (call.intParam("type") == 2) {
            Comment target = null;
            for (Comment o : p.comments) if (o.id == call.intParam("commentId")) target = o;
            if (target == null) return ApiServer.fail(4112, "评论已被删除");
            c.toMemberId = target.memberId;
        }
        c.id = nextId++;
        c.dynamicId = p.id;
        c.memberId = call.user.id;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        p.comments.add(c);
        if (p.memberId != call.user.id) unread.merge(p.memberId, 1, Integer::sum);
        return ApiServer.ok(comment(c));
    }

    private Map<String, Object> deleteComment(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = post(call.intParam("dynamicId"));
        if (p == null) return ApiServer.fail(4110, "动态已被删除");
        for (Comment c : p.comments) {
            if (c.id == call.intParam("commentId")) {
                if (c.memberId != call.user.id) return ApiServer.fail(4113, "只能删除自己的评论");
                p.comments.remove(c);
                return ApiServer.ok(null);
            }
        }
        return ApiServer.fail(4112, "评论已被删除");
    }

    /** A like, once per member; type 1 likes a post. */
    private Map<String, Object> praise(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = post(call.intParam("dynamicId"));
        if (p == null) return ApiServer.fail(4110, "动态已被删除");
        if (p.praises.contains(call.user.id)) return ApiServer.fail(4114, "已经赞过了");
        p.praises.add(call.user.id);
        if (p.memberId != call.user.id) unread.merge(p.memberId, 1, Integer::sum);
        return ApiServer.ok(praise(call.user, p.id));
    }

    private Map<String, Object> delete(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Post p = post(call.intParam("dynamicId"));
        if (p == null) return ApiServer.fail(4110, "动态已被删除");
        if (p.memberId != call.user.id) return ApiServer.fail(4115, "只能删除自己的动态");
        posts.remove(p);
        return ApiServer.ok(null);
    }

    /** A post as the app's DynamicItemBean reads it, seen by [viewer]. */
    private Map<String, Object> item(Post p, ApiServer.User viewer) {
        ApiServer.User author = server.user(p.memberId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dynamicId", p.id);
        m.put("memberId", p.memberId);
        m.put("nickName", author == null ? "" : author.nickname);
        m.put("profilePicture", author == null ? "" : author.avatar);
        m.put("gender", author == null ? 0 : author.gender);
        m.put("dynamicType", p.type);
        m.put("dynamicContent", p.content);
        m.put("position", p.position);
        m.put("createTime", p.createTime);
        List<Object> images = new ArrayList<>();
        for (Image i : p.type == 1 ? p.images.subList(0, 1) : p.images) {
            Map<String, Object> image = new LinkedHashMap<>();
            // seeded pictures are named relative to the server
            image.put("imgUrl", i.imgUrl.startsWith("http") ? i.imgUrl : server.url() + i.imgUrl);
            image.put("width", i.width);
            image.put("height", i.height);
            images.add(image);
        }
        m.put("dynamicImgList", images);
        m.put("isPraise", p.praises.contains(viewer.id) ? 1 : 0);
        m.put("dynamicPraiseNum", p.praises.size());
        m.put("dynamicCommentNum", p.comments.size());
        m.put("totalComment", p.comments.size());
        List<Object> praises = new ArrayList<>();
        for (int id : p.praises) praises.add(praise(server.user(id), p.id));
        m.put("praiseList", praises);
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments.subList(0, Math.min(2, p.comments.size()))) comments.add(comment(c));
        m.put("commentList", comments);
        return m;
    }

    private Map<String, Object> comment(Comment c) {
        ApiServer.User by = server.user(c.memberId);
        ApiServer.User to = c.toMemberId == 0 ? null : server.user(c.toMemberId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("dynamicId", c.dynamicId);
        m.put("memberId", c.memberId);
        m.put("commentMemberNickName", by == null ? "" : by.nickname);
        m.put("profilePicture", by == null ? "" : by.avatar);
        m.put("toCommentMemberNickName", to == null ? null : to.nickname);
        m.put("commentContent", c.content);
        m.put("createTime", c.createTime);
        return m;
    }

    private Map<String, Object> praise(ApiServer.User by, int dynamicId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dynamicId", dynamicId);
        m.put("memberId", by == null ? 0 : by.id);
        m.put("nickName", by == null ? "" : by.nickname);
        m.put("profilePicture", by == null ? "" : by.avatar);
        return m;
    }
}
