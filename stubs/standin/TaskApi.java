// Part of the API server stand-in (see ApiServer.java): the member's tasks, each done or not by
// the member's state.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TaskApi {
    TaskApi(ApiServer server) {
        server.route("task/list", this::list);
    }

    private Map<String, Object> list(ApiServer.Call call) {
        ApiServer.User user = call.user;
        if (user == null) return ApiServer.notLoggedIn();
        boolean profile = user.nickname != null && user.avatar != null && !user.avatar.isEmpty();
        return ApiServer.ok(List.of(task("完善资料", ProfileApi.REGISTER_AWARD, profile)));
    }

    private static Map<String, Object> task(String name, int reward, boolean done) {
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("name", name);
        task.put("reward", reward);
        task.put("done", done);
        return task;
    }
}
