// Part of the API server stand-in (see ApiServer.java): rankings. Each ranking's rows are worked
// out from the members' scores in it, best first; the top places earn a coin reward. Seeded from
// rank.json.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RankApi {
    static final class Score {
        int rankId;
        int memberId;
        int score;
    }

    static final class Date {
        String text;
        int rankId;
    }

    static final class Period {
        String rankingTitle;
        List<Date> dateList = new ArrayList<>();
    }

    static final class Kind {
        String rankingTitle;
        String ruleText;
        List<Period> childList = new ArrayList<>();
    }

    /** The kinds of rankings, their periods and dates (each a ranking), and the date tabs' look. */
    static final class Config {
        List<Kind> typeList = new ArrayList<>();
        String rankTabNormalBg9 = "";
        String rankTabNormalTextColor = "";
        String rankTabSelectBg9 = "";
        String rankTabSelectTextColor = "";
    }

    static final class Seed {
        Config config = new Config();
        List<Score> scores = new ArrayList<>();
        /** The coins the first, second, ... place earn. */
        List<Integer> rewards = new ArrayList<>();
    }

    private final ApiServer server;
    private final Seed seed = SeedFile.read("rank.json", Seed.class);

    RankApi(ApiServer server) {
        this.server = server;
        server.route("rank/config", call -> ApiServer.ok(seed.config));
        server.route("rank/list", this::list);
    }

    private boolean known(int rankId) {
        for (Kind kind : seed.config.typeList) {
            for (Period period : kind.childList) {
                for (Date date : period.dateList) if (date.rankId == rankId) return true;
            }
        }
        return false;
    }

    private Map<String, Object> list(ApiServer.Call call) {
        if (call.user == null) return ApiServer.notLoggedIn();
        int rankId = call.intParam("rankId");
        if (!known(rankId)) return ApiServer.fail(4004, "榜单不存在");
        List<Score> scores = new ArrayList<>();
        for (Score s : seed.scores) if (s.rankId == rankId) scores.add(s);
        scores.sort((a, b) -> Integer.compare(b.score, a.score));
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> me = null;
        for (int i = 0; i < scores.size(); i++) {
            Score s = scores.get(i);
            ApiServer.User user = server.user(s.memberId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("profilePicture", user.avatar);
            row.put("nickName", user.nickname);
            row.put("score", s.score);
            row.put("rewardText", "奖励" + (i < seed.rewards.size() ? seed.rewards.get(i) : 0) + "金币");
            row.put("id", user.id);
            row.put("gapText", i == 0 ? "已是第一名" : "距离上一名差" + (scores.get(i - 1).score - s.score) + "花灯");
            row.put("rankText", String.valueOf(i + 1));
            row.put("headframeUrl", "");
            rows.add(row);
            if (user.id == call.user.id) me = row;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dbList", rows);
        data.put("meDbInfo", me);
        return ApiServer.ok(data);
    }
}
