// Part of the API server stand-in (see ApiServer.java): CP (couple) invitations and the CPs formed.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CpApi {
    /** An invitation from sponsorId to targetId; status 0 invited, 1 accepted and waiting for the reply, 2 a CP. */
    static final class Record {
        int id;
        int sponsorId;
        int targetId;
        int status;
    }

    private final ApiServer server;
    private final Map<Integer, Record> records = new HashMap<>();
    /** Member id to the member they formed a CP with. */
    private final Map<Integer, Integer> partners = new HashMap<>();

    CpApi(ApiServer server) {
        this.server = server;
        server.route("cp/relation", this::relation);
        server.route("cp/unbind", this::unbind);
    }

    /** Records an invitation from [sponsorId] to [targetId]; its id. */
    public int invite(int sponsorId, int targetId) {
        synchronized (server) {
            Record r = new Record();
            r.id = records.size() + 1;
            r.sponsorId = sponsorId;
            r.targetId = targetId;
            records.put(r.id, r);
            ApiServer.User sponsor = server.user(sponsorId), target = server.user(targetId);
            boolean boySponsors = sponsor.gender == 1;
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("upgradeStatus", 0);
            tag.put(boySponsors ? "boyDesc" : "girlDesc", "你向" + target.nickname + "发起了CP邀请");
            tag.put(boySponsors ? "girlDesc" : "boyDesc", sponsor.nickname + "邀请你组CP");
            tag.put(boySponsors ? "boyMemberId" : "girlMemberId", sponsorId);
            tag.put(boySponsors ? "girlMemberId" : "boyMemberId", targetId);
            tag.put("declarationRecordId", r.id);
            server.im.post(targetId, sponsorId, targetId, "HQ:CpTag", tag);
            return r.id;
        }
    }

    /** Moves invitation [id] on to [status]; at 2 its two members form a CP. */
    public void setStatus(int id, int status) {
        synchronized (server) {
            Record r = records.get(id);
            r.status = status;
            if (status == 2) {
                partners.put(r.sponsorId, r.targetId);
                partners.put(r.targetId, r.sponsorId);
            }
        }
    }

    /** The member [memberId] formed a CP with; 0 for none. */
    public int partnerOf(int memberId) {
        synchronized (server) {
            return partners.getOrDefault(memberId, 0);
        }
    }

    /**
     * The invitation declarationRecordId between the caller and memberId: its status and sponsor, and the
     * member the caller stands with (the caller's CP if they formed one, else memberId).
     */
    private Map<String, Object> relation(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        Record r = records.get(call.intParam("declarationRecordId"));
        int me = call.user.id;
        int other = call.intParam("memberId");
        if (r == null || !(r.sponsorId == me && r.targetId == other || r.targetId == me && r.sponsorId == other)) {
            return ApiServer.fail(4701, "CP邀请不存在");
        }
        ApiServer.User cp = server.user(partners.getOrDefault(me, other));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("upgradeStatus", r.status);
        data.put("cpMemberId", cp == null ? 0 : cp.id);
        data.put("cpProfilePicture", cp == null ? "" : cp.avatar);
        data.put("sponsorMemberId", r.sponsorId);
        return ApiServer.ok(data);
    }

    /** Ends the caller's CP with memberId; the card of the CP that ended. */
    private Map<String, Object> unbind(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int other = call.intParam("memberId");
        ApiServer.User cp = server.user(other);
        synchronized (server) {
            if (cp == null || partners.getOrDefault(call.user.id, 0) != other) return ApiServer.fail(4702, "你们还不是CP");
            partners.remove(call.user.id);
            partners.remove(other);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("profilePicture", call.user.avatar);
        data.put("cpProfilePicture", cp.avatar);
        data.put("cpMemberId", other);
        return ApiServer.ok(data);
    }
}
