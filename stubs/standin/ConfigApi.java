// Part of the API server stand-in (see ApiServer.java): the app's start data, whose config (the
// server's switches, seeded from config.json) travels as a JSON text in sysAccountConfig.aseSignature.
package standin;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigApi {
    static final class Seed {
        Map<String, String> items = new LinkedHashMap<>();
    }

    /** The switches by key; a test may change them. */
    public final Map<String, String> items = SeedFile.read("config.json", Seed.class).items;

    ConfigApi(ApiServer server) {
        server.route("system/startInit", this::startInit);
    }

    private Map<String, Object> startInit(ApiServer.Call call) {
        List<Map<String, String>> configList = new ArrayList<>();
        items.forEach((type, value) -> configList.add(Map.of("type", type, "value", value)));
        Map<String, Object> config = Map.of("configList", configList, "ucAccount", Map.of());
        return ApiServer.ok(Map.of("sysAccountConfig", Map.of("aseSignature", new Gson().toJson(config))));
    }
}
