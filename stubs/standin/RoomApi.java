// Part of the API server stand-in (see ApiServer.java): voice rooms, who is inside, the host's actions
// on members, and each room's public chat (the messages the room's message channel delivers, with the
// gifts given inside and the room's end when its host leaves, after which no one else enters until the
// host is back), seeded from rooms-seed.json beside this file.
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

public final class RoomApi {
    public static final class Room {
        public int id;
        public int roomNo;
        public String name;
        public int ownerId;
        public List<Integer> managerIds = new ArrayList<>();
        public List<Integer> micMemberIds = new ArrayList<>();
        public List<Integer> mutedIds = new ArrayList<>();
        public List<Integer> blockedIds = new ArrayList<>();
        /** Who is inside now. */
        public List<Integer> inside = new ArrayList<>();
        /** Closed by its host's leaving, until the host enters again. */
        boolean closed;
        /** Invitations into the room {from, to}, and onto its mic seats (member ids). */
        public List<Map<String, Integer>> invites = new ArrayList<>();
        public List<Integer> micInvites = new ArrayList<>();
        /** The public chat, oldest first; each message carries its number "id". */
        public List<Map<String, Object>> messages = new ArrayList<>();
        List<Map<String, Object>> seedMessages = new ArrayList<>();
    }

    static final class Seed {
        List<Room> rooms = new ArrayList<>();
    }

    private final ApiServer server;
    private final List<Room> rooms;
    private long lastMessageId;

    RoomApi(ApiServer server) {
        this.server = server;
        Seed seed;
        try (InputStreamReader in = new InputStreamReader(RoomApi.class.getResourceAsStream("rooms-seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rooms = seed.rooms;
        for (Room room : rooms) {
            for (Map<String, Object> m : room.seedMessages) {
                Object sender = m.get("senderId");
                post(room, (String) m.get("type"), sender == null ? null : server.user(((Number) sender).intValue()), null, (String) m.get("content"));
            }
        }
        server.route("room/enter", this::enter);
        server.route("room/leave", this::leave);
        server.route("room/invite", this::invite);
        server.route("room/manage", this::manage);
        server.route("room/messages", this::messages);
        server.route("room/send", this::send);
    }

    public Room room(int id) {
        synchronized (server) {
            for (Room r : rooms) if (r.id == id) return r;
            return null;
        }
    }

    private Room find(ApiServer.Call call) {
        for (Room r : rooms) if (r.id == call.intParam("roomId") || r.roomNo != 0 && r.roomNo == call.intParam("roomNo")) return r;
        return null;
    }

    /** How the room's chat names a member: role 1 for the host, 2 for a manager. */
    private static Map<String, Object> member(Room room, ApiServer.User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("memberId", user.id);
        m.put("nickName", user.nickname);
        m.put("avatar", user.avatar);
        m.put("role", user.id == room.ownerId ? 1 : room.managerIds.contains(user.id) ? 2 : 0);
        return m;
    }

    private Map<String, Object> post(Room room, String type, ApiServer.User sender, Map<String, Object> target, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ++lastMessageId);
        m.put("type", type);
        m.put("roomId", String.valueOf(room.id));
        if (sender != null) m.put("sender", member(room, sender));
        if (target != null) m.put("target", target);
        if (content != null) m.put("content", content);
        room.messages.add(m);
        return m;
    }

    /** A run of gifts from one member to another of one gift: its first message's id, its count so far, when the last came. */
    private static final class Combo {
        String id;
        int count;
        long time;
    }

    /** A give of the same gift to the same member within this long of the last continues the combo. */
    private static final long COMBO_MS = 10_000;
    private final Map<String, Combo> combos = new HashMap<>();

    /**
     * Posts [count] of gift [giftName], given by [from] to [to], to the chat of the room [from] is in.
     * The notice carries the combo's id and its count so far (the combo's total, in gifts), so the
     * chat keeps one row per combo.
     */
    void gift(ApiServer.User from, ApiServer.User to, String giftName, int count) {
        for (Room room : rooms) {
            if (!room.inside.contains(from.id)) continue;
            long now = System.currentTimeMillis();
            String key = room.id + "/" + from.id + "/" + to.id + "/" + giftName;
            Combo combo = combos.get(key);
            if (combo == null || now - combo.time > COMBO_MS) combos.put(key, combo = new Combo());
            combo.count += count;
            combo.time = now;
            Map<String, Object> m = post(room, "gift", from, member(room, to), null);
            if (combo.id == null) combo.id = String.valueOf(m.get("id"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("lastMsgId", combo.id);
            info.put("totalGiftAmount", combo.count);
            info.put("giftName", giftName);
            info.put("count", combo.count);
            m.put("giftInfo", info);
        }
    }

    /** The room as [user] sees it from inside. */
    private static Map<String, Object> info(Room room, ApiServer.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roomId", room.id);
        data.put("roomNo", room.roomNo);
        data.put("roomName", room.name);
        data.put("ownerId", room.ownerId);
        data.put("roomRole", user.id == room.ownerId ? 1 : 0);
        data.put("managerIds", room.managerIds);
        data.put("micMemberIds", room.micMemberIds);
        data.put("mutedIds", room.mutedIds);
        data.put("blockedIds", room.blockedIds);
        return data;
    }

    private Map<String, Object> enter(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Room room = find(call);
        if (room == null) return ApiServer.fail(4060, "房间不存在");
        if (room.blockedIds.contains(call.user.id)) return ApiServer.fail(4061, "你已被房主拉黑，无法进入该房间");
        if (call.user.id == room.ownerId) room.closed = false;
        else if (room.closed) return ApiServer.fail(4059, "房间已关闭");
        if (!room.inside.contains(call.user.id)) {
            room.inside.add(call.user.id);
            post(room, "join", call.user, null, null);
        }
        return ApiServer.ok(info(room, call.user));
    }

    private Map<String, Object> leave(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Room room = find(call);
        if (room != null && room.inside.remove((Integer) call.user.id)) {
            post(room, "exit", call.user, null, null);
            // The host leaving ends the room for everyone inside (liveEndType 1: the host left).
            if (call.user.id == room.ownerId) {
                room.closed = true;
                post(room, "liveEnd", null, null, "房主已离开，房间已关闭").put("extra", Map.of("liveEndType", 1));
            }
        }
        return ApiServer.ok(null);
    }

    private Map<String, Object> invite(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Room room = find(call);
        if (room == null || !room.inside.contains(call.user.id)) return ApiServer.fail(4062, "你已经离开房间");
        ApiServer.User invited = server.user(call.intParam("memberId"));
        if (invited == null) return ApiServer.fail(4050, "用户不存在");
        Map<String, Integer> invite = new LinkedHashMap<>();
        invite.put("from", call.user.id);
        invite.put("to", invited.id);
        room.invites.add(invite);
        Map<String, String> card = new LinkedHashMap<>();
        card.put("inviteContent", call.user.nickname + "邀请你进入房间");
        card.put("voiceRoomName", room.name);
        card.put("voiceRoomNo", String.valueOf(room.roomNo));
        card.put("voiceRoomId", String.valueOf(room.id));
        server.im.post(invited.id, call.user.id, invited.id, "HQ:TpRoomInvite", card);
        return ApiServer.ok(null);
    }

    private Map<String, Object> manage(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Room room = find(call);
        if (room == null) return ApiServer.fail(4060, "房间不存在");
        if (room.ownerId != call.user.id) return ApiServer.fail(4063, "只有房主可以管理房间成员");
        ApiServer.User target = server.user(call.intParam("memberId"));
        if (target == null) return ApiServer.fail(4050, "用户不存在");
        if (target.id == room.ownerId) return ApiServer.fail(4065, "不能对房主操作");
        Integer id = target.id;
        switch (call.param("action")) {
            case "mute":
                if (!room.mutedIds.contains(id)) room.mutedIds.add(id);
                post(room, "ban", call.user, member(room, target), target.nickname + " 被禁言");
                break;
            case "kick":
                room.inside.remove(id);
                post(room, "system", null, null, target.nickname + " 被踢出房间");
                break;
            case "block":
                if (!room.blockedIds.contains(id)) room.blockedIds.add(id);
                room.inside.remove(id);
                post(room, "system", null, null, target.nickname + " 被房主拉黑");
                break;
            case "addManager":
                if (!room.managerIds.contains(id)) room.managerIds.add(id);
                post(room, "system", null, null, target.nickname + " 被设为房间管理员");
                break;
            case "removeManager":
                if (!room.managerIds.contains(id)) return ApiServer.fail(4066, "TA不是管理员");
                Map<String, Object> before = member(room, target);
                room.managerIds.remove(id);
                post(room, "adminRemoved", call.user, before, null);
                break;
            case "inviteMic":
                if (!room.inside.contains(id)) return ApiServer.fail(4068, "TA不在房间内");
                room.micInvites.add(id);
                break;
            default:
                return ApiServer.fail(4067, "未知操作");
        }
        return ApiServer.ok(info(room, call.user));
    }

    private Map<String, Object> messages(ApiServer.Call call) {
        Room room = find(call);
        if (room == null) return ApiServer.fail(4060, "房间不存在");
        long after;
        try {
            after = Long.parseLong(call.param("afterId"));
        } catch (NumberFormatException e) {
            after = 0;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : room.messages) if (((Number) m.get("id")).longValue() > after) list.add(m);
        return ApiServer.ok(list);
    }

    private Map<String, Object> send(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Room room = find(call);
        if (room == null || !room.inside.contains(call.user.id)) return ApiServer.fail(4062, "你已经离开房间");
        if (room.mutedIds.contains(call.user.id)) return ApiServer.fail(4064, "你已被禁言");
        String content = call.param("content").trim();
        if (content.isEmpty()) return ApiServer.fail(4069, "消息不能为空");
        post(room, "chat", call.user, null, content);
        return ApiServer.ok(null);
    }
}
